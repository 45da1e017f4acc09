/*
 * Supplies user information to the screen through LiveData, serving a copy cached in the companion
 * object when one exists and otherwise fetching it from the repository with the given token. The
 * fetch runs on the IO dispatcher and switches to Main before publishing, caching every successful
 * response. A response whose actual login option is SMS but whose last four SMS digits are empty
 * is reported as an error rather than a success. The cache is shared by all instances, can be
 * expired by a five-minute timer, and can be refreshed or dropped by other code through the
 * companion functions.
 */
package com.dordeza.UVCCameraXacti.ui.user_information

import android.os.CountDownTimer
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dordeza.UVCCameraXacti.R
import com.dordeza.UVCCameraXacti.data.Result
import com.dordeza.UVCCameraXacti.data.UserInformationRepository
import com.dordeza.UVCCameraXacti.data.model.BadRequestException
import com.dordeza.UVCCameraXacti.data.model.TwoFactorAuthInfoResult
import com.dordeza.UVCCameraXacti.data.model.UnauthorizedException
import com.dordeza.UVCCameraXacti.ui.login.twoFactorAuth.LoginOptionType
import com.dordeza.UVCCameraXacti.utils.ExtraPermissions
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class UserInformationViewModel(private val userInformationRepository: UserInformationRepository) : ViewModel() {

    private val _userInformationForm = MutableLiveData<UserInformationFormState>()
    val userInformationFormState:LiveData<UserInformationFormState> = _userInformationForm

    /**
     * Each emission carries either a user view as success or a string resource id as error.
     */
    private val _userInformationResult = MutableLiveData<UserInformationResult>()
    val userInformationResult:LiveData<UserInformationResult> = _userInformationResult

    /**
     * Always goes to the network. userInformation calls this only when the cache is empty.
     */
    fun userInformationFromWeb(token:String){
        viewModelScope.launch(Dispatchers.IO){
            val result = userInformationRepository.userInformation(token)
            // LiveData.value must be set on the main thread, hence the switch back from IO.
            withContext(Dispatchers.Main){
                if (result is Result.Success){
                    // The cache is replaced before the SMS check below, so an incomplete entry
                    // stays cached and later userInformation calls return the same error without
                    // fetching.
                    userInfo = UserInformationView(result.data.uid, result.data.name, result.data.role, result.data.registered_at, result.data.organization_id, result.data.sms_number_last4, result.data.sms_validated_at, result.data.login_option_type, result.data.actual_login_option_type, result.data.is_checked, is_allow_grouping = result.data.is_allow_grouping, is_allow_vod_support = result.data.is_allow_vod_support, is_allow_live_support = result.data.is_allow_live_support, is_allow_live_sfu_support = result.data.is_allow_live_sfu_support, is_allow_live_p2p = result.data.is_allow_live_p2p, is_allow_smart_control = result.data.is_allow_smart_control, organization_name = result.data.organization_name, organizations_name_list = result.data.organizations_name_list, is_allow_rtmp = result.data.is_allow_rtmp, is_allow_super_zoom = result.data.is_allow_super_zoom)
                    // Example: an actual type equal to codeSms's type with last4 "" gives the
                    // error, while last4 "1234" gives success.
                    if((result.data.actual_login_option_type == LoginOptionType.codeSms.type) && (result.data.sms_number_last4 == "")){
                        _userInformationResult.value = UserInformationResult(error = R.string.settings_login_sms_number_incompelete)
                    } else{
                        _userInformationResult.value = UserInformationResult(success = userInfo)
                        // The timer starts only when the login option is none or is_checked is
                        // set. Otherwise this path starts no expiry, so the entry lasts until
                        // deleteUserInformation or a later timer start.
                        if(((result.data.actual_login_option_type == LoginOptionType.none.type) ||
                                (result.data.is_checked)) &&
                            (!isCacheTimerRunning)){
                            // The running flag keeps a second fetch within five minutes from
                            // restarting the countdown, so expiry counts from the first start.
                            timer.start()
                            isCacheTimerRunning = true
                        }
                    }
                } else if (result is Result.Error){
                    // Every exception type emits the same login error resource with a null
                    // success.
                    when(result.exception){
                        is UnauthorizedException -> {
                            _userInformationResult.value = UserInformationResult(error = R.string.settings_login_message_error)
                        }
                        is BadRequestException -> {
                            _userInformationResult.value = UserInformationResult(null, R.string.settings_login_message_error)
                        }
                        else -> {
                            _userInformationResult.value = UserInformationResult(null, R.string.settings_login_message_error)
                        }
                    }
                }
            }
        }
    }


    /**
     * Cache-first path with the same SMS-digit rule as the fetch, so cached and fetched results
     * behave alike.
     */
    fun userInformation(token:String){
        if(userInfo != null){
            // SMS認証なのにSMS番号の下4桁が空の場合はエラーを返す
            if((userInfo?.actual_login_option_type == LoginOptionType.codeSms.type) &&
                (userInfo?.sms_number_last4 == "")){
                _userInformationResult.value = UserInformationResult(error = R.string.settings_login_sms_number_incompelete)
            } else{
                _userInformationResult.value = UserInformationResult(success = userInfo)
            }
        } else {
            userInformationFromWeb(token)
        }
    }

    companion object {
        private val TAG = UserInformationViewModel::class.java.simpleName
        private const val DEBUG = false

        /**
         * Companion state outlives any single ViewModel and is shared by every instance in the
         * process.
         */
        var userInfo: UserInformationView? = null
        var isCacheTimerRunning = false

        // 5分経過でキャッシュしたユーザー情報を破棄する
        val timer = object:CountDownTimer(5*60*1000, 1*1000){
            override fun onTick(millisUntilFinished: Long) {
                // Do Nothing
            }

            override fun onFinish() {
                // Clearing the flag lets the next qualifying success or update start a new
                // countdown.
                isCacheTimerRunning = false
                if(userInfo != null) userInfo = null
            }
        }

        /**
         * Cancelling keeps an earlier countdown from firing onFinish, and resetting the flag
         * allows a fresh start later.
         */
        fun deleteUserInformation(){
            if(isCacheTimerRunning){
                isCacheTimerRunning = false
                timer.cancel()
            }
            if(userInfo != null) userInfo = null
        }

        /**
         * Only an existing entry is refreshed, so this does nothing when the cache is empty.
         * is_allow_rtmp comes from extras, every other field from data. The timer starts whatever
         * the login option.
         */
        fun updateUserInformation(data: TwoFactorAuthInfoResult, extras: ExtraPermissions){
            if(userInfo != null){
                userInfo = UserInformationView(data.uid, data.name, data.role, data.registered_at, data.organization_id, data.sms_number_last4, data.sms_validated_at, data.login_option_type, data.actual_login_option_type, data.is_checked, is_allow_grouping = data.is_allow_grouping, is_allow_vod_support = data.is_allow_vod_support, is_allow_live_support = data.is_allow_live_support, is_allow_live_sfu_support = data.is_allow_live_sfu_support, is_allow_live_p2p = data.is_allow_live_p2p, is_allow_smart_control = data.is_allow_smart_control, organization_name = data.organization_name, organizations_name_list = data.organizations_name_list, is_allow_rtmp = extras.is_allow_rtmp, is_allow_super_zoom = data.is_allow_super_zoom)
                if(!isCacheTimerRunning){
                    timer.start()
                    isCacheTimerRunning = true
                }
            }
        }
    }
}
