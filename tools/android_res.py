#!/usr/bin/env python3
"""Android resource step for a plain-Maven build (no Gradle, no Android SDK).

Run by exec-maven-plugin in generate-sources:  python3 tools/android_res.py <basedir> <build.directory> <app.package>

Input : <build>/aar/{compile,runtime,test}/*.aar  (maven-dependency-plugin copy-dependencies, useSubDirectoryPerScope)
Output: <build>/classes, <build>/test-classes   every AAR's classes.jar + libs/*.jar unzipped there, so they are on the
                                                 compile / test class path with no class-path plugin (test-scope AARs
                                                 such as androidx.test:monitor go to test-classes only)
        <build>/generated-sources/r/**/R.java    the app's R + one R per AAR package that has an R.txt (ids = app's ids)
        <build>/resources.ap_                    compiled manifest + resources.arsc + res/ (Robolectric: android_resource_apk)
        <build>/src                              src/main/java and stubs/ less the files named in tools/left-out.txt
                                                 (the one list of first-commit sources not yet in the build)
Needs : aapt and /usr/share/android-framework-res/framework-res.apk  (apt-get install -y aapt android-framework-res)
"""
import os, re, shutil, subprocess, sys, zipfile

FRAMEWORK = os.environ.get('ANDROID_FRAMEWORK_RES', '/usr/share/android-framework-res/framework-res.apk')
MAX_API = 29  # API level of framework-res.apk


def api_level(folder):
    m = re.search(r'-v(\d+)$', folder)
    return int(m.group(1)) if m else 0


def fix_res(res):
    """Rewrite an AAR's res/ (in place) so aapt v1 compiles it against the API-29 framework-res.apk."""
    for d in os.listdir(res):  # folders for API > 29 use android: attrs / colors that framework-res.apk lacks
        if api_level(d) > MAX_API:
            shutil.rmtree(os.path.join(res, d))
    macro_re = re.compile(r'<macro\s+name="([^"]+)"\s*>(.*?)</macro>\s*', re.S)
    texts, macros = {}, {}
    for dp, _, fs in os.walk(res):
        for f in fs:
            if f.endswith('.xml'):
                p = os.path.join(dp, f)
                texts[p] = open(p, encoding='utf-8').read()
                if '<macro' in texts[p]:  # aapt2-only <macro> (material >= 1.9): collect, drop, inline below
                    macros.update((n, v.strip()) for n, v in macro_re.findall(texts[p]))

    def expand(t, depth=0):
        if depth > 20 or '@macro/' not in t:
            return t
        return re.sub(r'@macro/([\w.]+)', lambda m: expand(macros[m.group(1)], depth + 1), t)

    for p, o in texts.items():
        t = expand(macro_re.sub('', o))
        if os.path.basename(os.path.dirname(p)).startswith('values'):
            t = re.sub(r'<id\s+name="([^"]*)"\s*/>', r'<item type="id" name="\1"/>', t)
            t = re.sub(r'<attr\s+format="[^"]*"\s+name="(android:[^"]*)"', r'<attr name="\1"', t)
            t = re.sub(r'<attr\s+name="(android:[^"]*)"\s+format="[^"]*"', r'<attr name="\1"', t)
            t = re.sub(r'<dimen\s+name="([^"]+)">\s*(-?[\d.]+%p?)\s*</dimen>',
                       r'<item name="\1" type="dimen" format="fraction">\2</item>', t)
            # core >= 1.7: android:lStar is API 31. A private attr "android_lStar" keeps the field name
            # R.styleable.ColorStateListItem_android_lStar that core's ColorStateListInflaterCompat reads.
            t = re.sub(r'<attr\s+name="android:lStar"\s*/>', '<attr name="android_lStar" format="float"/>', t)
        else:
            t = t.replace('"@id/', '"@+id/')  # aapt v1 rejects forward references to ids declared later
        if t != o:
            open(p, 'w', encoding='utf-8').write(t)


def copy_sources(base, out):
    """Copies src/main/java and stubs/ to <build>/src, leaving out the files listed in tools/left-out.txt."""
    left_out = set()
    for line in open(os.path.join(base, 'tools', 'left-out.txt'), encoding='utf-8'):
        line = line.split('#', 1)[0].strip()
        if line:
            left_out.add(line)
    dest = os.path.join(out, 'src')
    shutil.rmtree(dest, ignore_errors=True)
    for root in ('src/main/java', 'stubs'):
        top = os.path.join(base, root)
        for dp, _, fs in os.walk(top):
            for f in fs:
                rel = os.path.relpath(os.path.join(dp, f), base)
                if rel in left_out or not f.endswith(('.java', '.kt')):
                    continue
                target = os.path.join(dest, os.path.relpath(os.path.join(dp, f), top))
                os.makedirs(os.path.dirname(target), exist_ok=True)
                shutil.copy2(os.path.join(dp, f), target)


def main(base, out, app_package):
    copy_sources(base, out)
    if not shutil.which('aapt') or not os.path.isfile(FRAMEWORK):
        sys.exit('android_res.py: needs aapt and %s: apt-get install -y aapt android-framework-res' % FRAMEWORK)
    xdir, rdir = os.path.join(out, 'aar-x'), os.path.join(out, 'generated-sources', 'r')
    for d in (xdir, rdir):
        shutil.rmtree(d, ignore_errors=True)
        os.makedirs(d)
    res_dirs, libs = [], []
    for scope in ('compile', 'runtime', 'test'):
        sdir = os.path.join(out, 'aar', scope)
        if not os.path.isdir(sdir):
            continue
        dest = os.path.join(out, 'test-classes' if scope == 'test' else 'classes')
        for aar in sorted(os.listdir(sdir)):
            if not aar.endswith('.aar'):
                continue
            x = os.path.join(xdir, aar[:-4])
            with zipfile.ZipFile(os.path.join(sdir, aar)) as z:
                z.extractall(x)
            jars = [os.path.join(x, 'classes.jar')]
            if os.path.isdir(os.path.join(x, 'libs')):
                jars += [os.path.join(x, 'libs', j) for j in sorted(os.listdir(os.path.join(x, 'libs'))) if j.endswith('.jar')]
            for j in jars:
                if os.path.isfile(j):
                    with zipfile.ZipFile(j) as z:
                        z.extractall(dest)
            if scope == 'test':
                continue  # test-only AARs: classes only
            res = os.path.join(x, 'res')
            if os.path.isdir(res) and os.listdir(res):
                fix_res(res)
                res_dirs.append(res)
            rtxt = os.path.join(x, 'R.txt')
            if os.path.isfile(rtxt) and os.path.getsize(rtxt) > 0:
                pkg = re.search(r'package="([^"]+)"', open(os.path.join(x, 'AndroidManifest.xml'), encoding='utf-8').read()).group(1)
                libs.append((pkg, rtxt))

    cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay',
           '-M', os.path.join(base, 'src', 'main', 'AndroidManifest.xml'),
           '-S', os.path.join(base, 'src', 'main', 'res')]
    for r in res_dirs:
        cmd += ['-S', r]
    if os.path.isdir(os.path.join(base, 'src', 'main', 'assets')):
        cmd += ['-A', os.path.join(base, 'src', 'main', 'assets')]
    cmd += ['-I', FRAMEWORK, '-J', rdir, '--output-text-symbols', out, '-F', os.path.join(out, 'resources.ap_')]
    subprocess.run(cmd, check=True)
    write_library_r(os.path.join(out, 'R.txt'), libs, rdir, app_package)


def write_library_r(app_rtxt, libs, rdir, app_package):
    """One R class per library package holding only that library's symbols (as listed in its R.txt) with the
    app's final ids, like the Android Gradle plugin does for an application."""
    values = {}
    for line in open(app_rtxt, encoding='utf-8'):
        kind, typ, name, val = line.rstrip('\n').split(' ', 3)
        values[(typ, name)] = (kind, val)
    by_pkg = {}
    for pkg, rtxt in libs:  # several AARs may share a package
        if pkg != app_package:
            for line in open(rtxt, encoding='utf-8'):
                parts = line.split(' ', 3)
                if len(parts) == 4 and (parts[1], parts[2]) in values:  # skip symbols the merged resources lack
                    by_pkg.setdefault(pkg, {}).setdefault(parts[1], {})[parts[2]] = None
    for pkg, by_type in by_pkg.items():
        src = ['package %s;' % pkg, '', 'public final class R {', '  private R() {}']
        for typ in sorted(by_type):
            src.append('  public static final class %s {' % typ)
            src.append('    private %s() {}' % typ)
            for name in by_type[typ]:
                kind, val = values[(typ, name)]
                src.append('    public static final %s %s = %s;' % (kind, name, val))
            src.append('  }')
        src.append('}')
        d = os.path.join(rdir, *pkg.split('.'))
        os.makedirs(d, exist_ok=True)
        open(os.path.join(d, 'R.java'), 'w', encoding='utf-8').write('\n'.join(src) + '\n')


if __name__ == '__main__':
    main(*sys.argv[1:4])
