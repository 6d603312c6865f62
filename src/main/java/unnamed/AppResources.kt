package unnamed

import com.renteto.app.R

/** Resource ids the screens and services read by name. */
object AppDrawables {
    val backgroundImage = R.drawable.bg_app
    val guideBackground = R.drawable.bg_guide
    val background = R.drawable.bg_guide
    val notificationGuideExample = R.drawable.guide_notification_example
    val batterySettingsExample = R.drawable.guide_battery_example
    val selfLaunchExample1 = R.drawable.guide_self_launch_1
    val selfLaunchExample2 = R.drawable.guide_self_launch_2
    val aiHelperIcon = R.drawable.ic_ai_helper
    val sourceInfoIcon = R.drawable.ic_source_info
    val defaultAvatar = R.drawable.avatar
    val authPageBackground = R.drawable.bg_auth_page
    val loginButtonBackground = R.drawable.bg_login_button
}

object ColorRes {
    val accent = R.color.accent
    val aiHelperBorder = R.color.ai_helper_border
    val buttonBackground = R.color.button_background
    val webNavColor = R.color.web_nav_color
}

object AppStrings {
    val settingsOpenFailed = R.string.settings_open_failed
    val mapNavigationUrl = R.string.map_navigation_url
}
