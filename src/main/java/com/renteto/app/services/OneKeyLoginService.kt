/*
 * Wraps the carrier one-key login SDK in an injected singleton that holds one
 * PhoneNumberAuthHelper in a nullable field. initSDK must run first: it fetches and configures the
 * helper once. startOneKeyLogin suspends the caller, installs a per-call TokenResultListener,
 * reapplies the page settings and UI config, then requests the token with the given timeout. The
 * listener turns the SDK's JSON result into a OneKeyLoginResult and resumes the coroutine at most
 * once. release detaches the listener and drops the helper, so later calls behave as if the SDK
 * was never initialized.
 */
package com.renteto.app.services

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.util.Log
import android.view.Gravity
import android.view.View
import com.mobile.auth.gatewayauth.AuthUIConfig
import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper
import com.mobile.auth.gatewayauth.TokenResultListener
import com.mobile.auth.gatewayauth.model.TokenRet
import unnamed.AppDrawables
import unnamed.ColorRes
import javax.inject.Inject
import javax.inject.Singleton
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * 一键登录服务封装类：基于阿里云SDK实现一键登录核心逻辑
 * 功能：SDK初始化、授权页配置、拉起授权页、获取登录凭证、事件回调处理
 */
@Singleton
class OneKeyLoginService @Inject constructor() {
    // 运营商授权登录核心实例（SDK核心对象）
    private var phoneNumberAuthHelper: PhoneNumberAuthHelper? = null

    /**
     * 一键登录结果密封类：封装登录成功/失败/取消的状态
     */
    sealed class OneKeyLoginResult {
        // 拉起授权页成功
        object AuthPageStarted : OneKeyLoginResult()

        // 获取token成功：返回登录凭证（token）
        data class Success(val token: String, val phone: String = "") : OneKeyLoginResult()

        // 获取token失败：返回错误码和错误信息
        data class Failed(val code: String, val message: String) : OneKeyLoginResult()

        // 用户取消授权
        object Cancelled : OneKeyLoginResult()
    }


    /**
     * Builds the helper from the application context and applies page settings once; if
     * getInstance returns null, the field stays null, so a later call here tries again and
     * startOneKeyLogin reports SDK_NOT_INITIALIZED.
     */
    fun initSDK(context: Context) {
        // 已初始化则直接返回，避免重复初始化
        if (phoneNumberAuthHelper != null) {
            return
        }
        // 获取单例实例，传入应用上下文（避免内存泄漏）
        phoneNumberAuthHelper = PhoneNumberAuthHelper.getInstance(
            context.applicationContext,
            null
        )?.apply {
            // 调试模式：日志上报
            reporter.setLoggerEnable(true)
            // 注册授权信息
            setAuthSDKInfo("YOUR_AUTH_SDK_INFO")
            // 检查环境是否支持认证
            checkEnvAvailable()
            // configAuthPageForDirectLaunch repeats these same settings before every launch, so a
            // change here must be mirrored there.
            userControlAuthPageCancel()
            // 设置授权页横屏全屏
            keepAuthPageLandscapeFullSreen(true)
            // 隐藏所有页面的底部导航条
            keepAllPageHideNavigationBar()
            // 扩大授权checkbox可点击区域
            expandAuthPageCheckedScope(true)
        }

    }

    /**
     * 检查当前环境是否支持一键登录
     * @return true-环境支持，false-环境不支持或SDK未初始化
     */
    fun checkEnvironment(): Boolean {
        // Returns the SDK's own environment check, and false whenever the helper is null, such as
        // before initSDK or after release.
        return phoneNumberAuthHelper?.checkEnvAvailable() ?: false
    }


    /**
     * 配置授权页UI样式
     */
    @SuppressLint("UseCompatLoadingForDrawables")
    private fun configAuthPageUI(context: Context) {
        // A new AuthUIConfig is built on every launch. The drawables and color come from the
        // passed context, so it must be able to load app resources. Vertical offsets rise from the
        // logo (80) through the number (292), slogan (332), button (372) and switch link (444) to
        // the privacy line (504), so moving or enlarging one element may mean shifting those below
        // it.
        phoneNumberAuthHelper?.setAuthUIConfig(
            AuthUIConfig.Builder()
                // 1. 背景与状态栏
                .setPageBackgroundDrawable(context.getDrawable(AppDrawables.authPageBackground))
                .setStatusBarColor(Color.TRANSPARENT) // 透明状态栏
                .setLightColor(true) // 状态栏文字/图标使用浅色
                .setStatusBarUIFlag(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN) // 全屏布局

                // 2. 导航栏：完全隐藏，无任何标题/按钮
                .setNavHidden(true)
                .setNavReturnHidden(true)
                .setDialogBottom(false)
                // 3. Logo区域
                .setNavColor(Color.RED) // 导航栏背景色（隐藏后无影响）
                .setWebNavColor(Color.RED) // H5页面导航栏颜色
                .setLogoOffsetY(80) // Logo顶部偏移
                .setLogoWidth(120) // Logo宽度
                .setLogoHeight(120) // Logo高度
                .setLogoImgPath("avatar") // Logo资源

                // 4. 手机号与文字信息
                .setNumFieldOffsetY(292) // 手机号垂直偏移
                .setNumberSizeDp(28) // 手机号字体大小
                .setSloganOffsetY(332) // slogan垂直偏移
                .setSloganTextSize(14) // slogan字体大小

                // 5. 登录按钮
                .setLogBtnOffsetY(372) // 按钮垂直偏移
                .setLogBtnBackgroundDrawable(context.getDrawable(AppDrawables.loginButtonBackground))
                .setLogBtnText("本机号码一键登录") // 按钮文字
                .setLogBtnWidth(280) // 按钮宽度
                .setLogBtnHeight(42) // 按钮高度

                // 6. 切换登录方式
                .setSwitchAccText("验证码登录 >") // 切换登录文字
                .setSwitchAccTextSizeDp(18)
                .setSwitchOffsetY(444) // 切换入口垂直偏移

                // 7. 隐私协议
                .setPrivacyOffsetY(504) // 协议垂直偏移
                .setPrivacyState(true) // 协议已选中
                .setProtocolGravity(Gravity.CENTER_VERTICAL)
                .setPrivacyTextSize(12)
                .setCheckBoxHeight(13)
                .setCheckBoxWidth(13)

                // 8. H5页面
                .setWebNavColor(context.getColor(ColorRes.webNavColor)) // H5导航栏统一颜色
                .setWebHiddeProgress(true) // 隐藏H5加载进度条

                .create()
        )
    }

    // 退出授权页
    fun quitAuthPage() {
        // Does nothing when the helper is null.
        phoneNumberAuthHelper?.quitLoginPage()
    }

    /**
     * After this, checkEnvironment returns false and startOneKeyLogin returns Failed at once,
     * until initSDK fetches a helper again.
     */
    fun release() {
        phoneNumberAuthHelper?.setAuthListener(null)
        phoneNumberAuthHelper = null
    }

    /**
     * 启动一键登录：拉起授权页并挂起等待登录结果
     */
    suspend fun startOneKeyLogin(
        context: Context,
        timeoutMillis: Int = 5000
    ): OneKeyLoginResult = suspendCancellableCoroutine { continuation ->
        // Before initSDK or after release no SDK can answer, so the login fails at once.
        if (phoneNumberAuthHelper == null) {
            continuation.resume(OneKeyLoginResult.Failed("SDK_NOT_INITIALIZED", "一键登录未初始化"))
            // Returning here skips installing the listener and starting the SDK, so the coroutine
            // is already resumed.
            return@suspendCancellableCoroutine
        }

        // A new listener is created per call and captures only this continuation. The isCompleted
        // checks stop a second resume, which a cancellable continuation rejects with an exception.
        val tokenListener = object : TokenResultListener {
            override fun onTokenSuccess(result: String) {
                try {
                    val tokenRet = TokenRet.fromJson(result)
                    // Only 600001 and 600000 are handled here; any other code on this path is
                    // ignored and leaves the coroutine waiting for a later callback or
                    // cancellation.
                    when(tokenRet.code){
                        "600001"->{
                            // 唤起授权页成功
                            Log.i("OneKeyLoginService", "唤起授权页成功：$result")
                        }
                        "600000"->{
                            // 获取token成功
                            Log.i("OneKeyLoginService", "获取token成功")
                            if (!continuation.isCompleted) {
                                // A null token becomes an empty string and phone keeps its empty
                                // default, so callers should check the token before using it.
                                continuation.resume(OneKeyLoginResult.Success(tokenRet.token ?: ""))
                            }
                            // 移除监听
                            phoneNumberAuthHelper?.setAuthListener(null)
                        }
                    }

                } catch (e: Exception) {
                    // Unparseable JSON resolves as Failed with PARSE_ERROR, falling back to a
                    // fixed message when the exception has none.
                    if (!continuation.isCompleted) {
                        continuation.resume(OneKeyLoginResult.Failed("PARSE_ERROR", e.message ?: "解析结果失败"))
                    }
                }
            }

            // Whether parsing succeeds or not, this callback ends by detaching the listener and
            // hiding the loading indicator.
            override fun onTokenFailed(result: String) {
                Log.e("OneKeyLoginService", "获取token失败：$result")
                try {
                    val tokenRet = TokenRet.fromJson(result)
                    if (!continuation.isCompleted) {
                        // 700001 maps to Cancelled; any other code becomes Failed, with a null
                        // code or msg replaced by a fixed default, e.g. a null code yields
                        // UNKNOWN_ERROR.
                        if (tokenRet.code == "700001") {
                            Log.i("OneKeyLoginService", "用户取消授权：$result")
                            continuation.resume(OneKeyLoginResult.Cancelled)
                        } else {
                            Log.e("OneKeyLoginService", "一键登录失败，错误码：${tokenRet.code}，信息：${tokenRet.msg}")
                            // 登录失败，返回错误信息
                            continuation.resume(OneKeyLoginResult.Failed(
                                tokenRet.code ?: "UNKNOWN_ERROR",
                                tokenRet.msg ?: "一键登录失败"
                            ))
                        }
                    }
                } catch (e: Exception) {
                    if (!continuation.isCompleted) {
                        continuation.resume(OneKeyLoginResult.Failed("PARSE_ERROR", e.message ?: "解析错误结果失败"))
                    }
                }
                // 移除监听并隐藏加载框
                phoneNumberAuthHelper?.setAuthListener(null)
                phoneNumberAuthHelper?.hideLoginLoading()
            }
        }

        // 设置认证监听
        phoneNumberAuthHelper?.setAuthListener(tokenListener)

        // 配置授权页UI
        configAuthPageForDirectLaunch(context)
        // 启动登录
        phoneNumberAuthHelper?.getLoginToken(context, timeoutMillis)

        // If the caller's coroutine is cancelled, for example by a timeout wrapped around this
        // call, the listener is detached and the page closed, so no late callback reaches the
        // cancelled continuation.
        continuation.invokeOnCancellation {
            phoneNumberAuthHelper?.setAuthListener(null)
            phoneNumberAuthHelper?.quitLoginPage()
        }
    }

    /**
     * 拉起授权页前的配置：基础设置与授权页UI
     */
    private fun configAuthPageForDirectLaunch(context: Context) {
        // Runs before every launch, so settings and UI changes made between logins take effect.
        // Day-light mode is then set to false, and the full UI config is rebuilt from the given
        // context.
        phoneNumberAuthHelper?.apply {
            // 1. 基础配置：与初始化时一致
            checkEnvAvailable()
            userControlAuthPageCancel()
            keepAuthPageLandscapeFullSreen(true)
            keepAllPageHideNavigationBar()
            expandAuthPageCheckedScope(true)

            // 2. 设置授权页亮暗
            setAuthPageUseDayLight(false)
        }

        // 3. 授权页UI配置
        configAuthPageUI(context)
    }

}
