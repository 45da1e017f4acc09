/*
 * Stand-in for Realm Java's io.realm.RealmQuery: conditions on fields (equalTo, notEqualTo, in,
 * groups joined by or), sorts applied in the order given, and findAll / findFirst over the
 * in-memory store of Realm. Like Realm, each condition changes this query and returns it.
 */
package io.realm;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Deque;
import java.util.List;
import java.util.function.Predicate;

public class RealmQuery<E> {

    /** Terms joined by or; each term is conditions joined by and. */
    private static class Group {
        final List<List<Predicate<Object>>> terms = new ArrayList<>();

        Group() {
            terms.add(new ArrayList<>());
        }

        boolean test(Object o) {
            for (List<Predicate<Object>> term : terms) {
                boolean all = true;
                for (Predicate<Object> p : term) {
                    if (!p.test(o)) {
                        all = false;
                        break;
                    }
                }
                if (all) return true;
            }
            return false;
        }
    }

    private final Realm realm;
    private final Class<E> clazz;
    private final Deque<Group> groups = new ArrayDeque<>();
    private final List<String> sortFields = new ArrayList<>();
    private final List<Sort> sortOrders = new ArrayList<>();

    RealmQuery(Realm realm, Class<E> clazz) {
        this.realm = realm;
        this.clazz = clazz;
        groups.push(new Group());
    }

    private RealmQuery<E> add(String field, Predicate<Object> test) {
        // Only the field name is checked here; a value whose type differs from the field's just
        // fails to match, where Realm rejects such a condition with IllegalArgumentException.
        Realm.field(clazz, field);
        List<List<Predicate<Object>>> terms = groups.peek().terms;
        terms.get(terms.size() - 1).add(o -> test.test(Realm.value(o, field)));
        return this;
    }

    public RealmQuery<E> equalTo(String field, String value) {
        return add(field, v -> Realm.same(v, value));
    }

    public RealmQuery<E> equalTo(String field, Integer value) {
        return add(field, v -> Realm.same(v, value));
    }

    public RealmQuery<E> equalTo(String field, Long value) {
        return add(field, v -> Realm.same(v, value));
    }

    public RealmQuery<E> equalTo(String field, Boolean value) {
        return add(field, v -> Realm.same(v, value));
    }

    public RealmQuery<E> notEqualTo(String field, String value) {
        return add(field, v -> !Realm.same(v, value));
    }

    public RealmQuery<E> in(String field, String[] values) {
        List<String> list = Arrays.asList(values);
        return add(field, list::contains);
    }

    public RealmQuery<E> beginGroup() {
        groups.push(new Group());
        return this;
    }

    public RealmQuery<E> or() {
        groups.peek().terms.add(new ArrayList<>());
        return this;
    }

    public RealmQuery<E> endGroup() {
        Group group = groups.pop();
        List<List<Predicate<Object>>> terms = groups.peek().terms;
        terms.get(terms.size() - 1).add(group::test);
        return this;
    }

    public RealmQuery<E> sort(String field) {
        return sort(field, Sort.ASCENDING);
    }

    public RealmQuery<E> sort(String field, Sort order) {
        Realm.field(clazz, field);
        sortFields.add(field);
        sortOrders.add(order);
        return this;
    }

    @SuppressWarnings("unchecked")
    List<E> evaluate() {
        Group root = groups.peekLast();
        List<E> out = new ArrayList<>();
        for (Object o : Realm.listOf(clazz)) {
            if (root.test(o)) out.add((E) o);
        }
        Comparator<E> comparator = null;
        for (int i = 0; i < sortFields.size(); i++) {
            String field = sortFields.get(i);
            Comparator<E> c = (a, b) -> compare(Realm.value(a, field), Realm.value(b, field));
            if (sortOrders.get(i) == Sort.DESCENDING) c = c.reversed();
            comparator = comparator == null ? c : comparator.thenComparing(c);
        }
        if (comparator != null) out.sort(comparator);
        return out;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static int compare(Object a, Object b) {
        if (a == null) return b == null ? 0 : -1;
        if (b == null) return 1;
        return ((Comparable) a).compareTo(b);
    }

    public RealmResults<E> findAll() {
        return new RealmResults<>(this);
    }

    public E findFirst() {
        List<E> all = evaluate();
        return all.isEmpty() ? null : all.get(0);
    }
}
