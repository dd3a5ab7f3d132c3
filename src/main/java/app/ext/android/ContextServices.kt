/*
 * Gives Context one extension per system service, each looking the service up by its registered
 * name and casting it to the expected manager type through the shared generic
 * getSystemServiceByName. Every getter is a one-line delegation, so only the name string and the
 * declared type vary. The getters keep no state and can be called in any order, and each call asks
 * the Context again. getBluetoothAdapter differs in returning the adapter taken from the
 * BluetoothManager instead of the manager itself.
 */
package app.ext.android

import android.accounts.AccountManager
import android.annotation.TargetApi
import android.app.ActivityManager
import android.app.AlarmManager
import android.app.AppOpsManager
import android.app.DownloadManager
import android.app.KeyguardManager
import android.app.NotificationManager
import android.app.SearchManager
import android.app.UiModeManager
import android.app.WallpaperManager
import android.app.admin.DevicePolicyManager
import android.app.job.JobScheduler
import android.appwidget.AppWidgetManager
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothManager
import android.content.ClipboardManager
import android.content.Context
import android.content.RestrictionsManager
import android.content.pm.LauncherApps
import android.hardware.ConsumerIrManager
import android.hardware.SensorManager
import android.hardware.camera2.CameraManager
import android.hardware.display.DisplayManager
import android.hardware.input.InputManager
import android.hardware.usb.UsbManager
import android.location.LocationManager
import android.media.AudioManager
import android.media.MediaRouter
import android.media.projection.MediaProjectionManager
import android.media.session.MediaSessionManager
import android.media.tv.TvInputManager
import android.net.ConnectivityManager
import android.net.nsd.NsdManager
import android.net.wifi.WifiManager
import android.net.wifi.p2p.WifiP2pManager
import android.nfc.NfcManager
import android.os.BatteryManager
import android.os.DropBoxManager
import android.os.PowerManager
import android.os.UserManager
import android.os.Vibrator
import android.os.storage.StorageManager
import android.print.PrintManager
import android.telephony.TelephonyManager
import android.view.LayoutInflater
import android.view.WindowManager
import android.view.accessibility.AccessibilityManager
import android.view.accessibility.CaptioningManager
import android.view.inputmethod.InputMethodManager
import android.view.textservice.TextServicesManager

@TargetApi(16)
public fun Context.getMediaRouter(): MediaRouter {
    // The literal matches Context.MEDIA_ROUTER_SERVICE. Names here are plain strings, so a
    // misspelling still compiles and only shows up when the lookup runs; getSystemService returns
    // null for a name the platform doesn't know.
    return getSystemServiceByName<MediaRouter>("media_router")
}

@TargetApi(21)
public fun Context.getMediaSessionManager(): MediaSessionManager {
    return getSystemServiceByName<MediaSessionManager>("media_session")
}

public fun Context.getNfcManager(): NfcManager {
    return getSystemServiceByName<NfcManager>("nfc")
}

public fun Context.getNotificationManager(): NotificationManager {
    return getSystemServiceByName<NotificationManager>("notification")
}

@TargetApi(16)
public fun Context.getNsdManager(): NsdManager {
    // "servicediscovery" is Context.NSD_SERVICE, which doesn't follow the class name, so the
    // literal can't be inferred from the type.
    return getSystemServiceByName<NsdManager>("servicediscovery")
}

public fun Context.getPowerManager(): PowerManager {
    return getSystemServiceByName<PowerManager>("power")
}

@TargetApi(19)
public fun Context.getPrintManager(): PrintManager {
    return getSystemServiceByName<PrintManager>("print")
}

@TargetApi(21)
public fun Context.getRestrictionsManager(): RestrictionsManager {
    return getSystemServiceByName<RestrictionsManager>("restrictions")
}

public fun Context.getSearchManager(): SearchManager {
    return getSystemServiceByName<SearchManager>("search")
}

public fun Context.getSensorManager(): SensorManager {
    return getSystemServiceByName<SensorManager>("sensor")
}

public fun Context.getStorageManager(): StorageManager {
    return getSystemServiceByName<StorageManager>("storage")
}

/**
 * The cast is unchecked because T is erased at run time, so nothing is verified inside this
 * function. The type is only checked where a caller uses the result as its concrete class:
 * getSystemServiceByName<Vibrator>("audio") would throw ClassCastException in the calling getter,
 * not here.
 */
public fun <T : Any> Context.getSystemServiceByName(serviceName: String): T {
    return getSystemService(serviceName) as T
}

public fun Context.getTelephonyManager(): TelephonyManager {
    // "phone" is Context.TELEPHONY_SERVICE.
    return getSystemServiceByName<TelephonyManager>("phone")
}

public fun Context.getTextServicesManager(): TextServicesManager {
    return getSystemServiceByName<TextServicesManager>("textservices")
}

@TargetApi(21)
public fun Context.getTvInputManager(): TvInputManager {
    return getSystemServiceByName<TvInputManager>("tv_input")
}

public fun Context.getUiModeManager(): UiModeManager {
    return getSystemServiceByName<UiModeManager>("uimode")
}

public fun Context.getUsbManager(): UsbManager {
    return getSystemServiceByName<UsbManager>("usb")
}

@TargetApi(17)
public fun Context.getUserManager(): UserManager {
    return getSystemServiceByName<UserManager>("user")
}

public fun Context.getVibrator(): Vibrator {
    return getSystemServiceByName<Vibrator>("vibrator")
}

public fun Context.getWallpaperService(): WallpaperManager {
    return getSystemServiceByName<WallpaperManager>("wallpaper")
}

public fun Context.getWifiManager(): WifiManager {
    return getSystemServiceByName<WifiManager>("wifi")
}

public fun Context.getWifiP2pManager(): WifiP2pManager {
    // "wifip2p" is Context.WIFI_P2P_SERVICE.
    return getSystemServiceByName<WifiP2pManager>("wifip2p")
}

public fun Context.getWindowManager(): WindowManager {
    return getSystemServiceByName<WindowManager>("window")
}

public fun Context.getAccessibilityManager(): AccessibilityManager {
    return getSystemServiceByName<AccessibilityManager>("accessibility")
}

public fun Context.getAccountManager(): AccountManager {
    return getSystemServiceByName<AccountManager>("account")
}

public fun Context.getActivityManager(): ActivityManager {
    return getSystemServiceByName<ActivityManager>("activity")
}

public fun Context.getAlarmManager(): AlarmManager {
    return getSystemServiceByName<AlarmManager>("alarm")
}

@TargetApi(19)
public fun Context.getAppOpsManager(): AppOpsManager {
    return getSystemServiceByName<AppOpsManager>("appops")
}

@TargetApi(21)
public fun Context.getAppWidgetManager(): AppWidgetManager {
    return getSystemServiceByName<AppWidgetManager>("appwidget")
}

public fun Context.getAudioManager(): AudioManager {
    return getSystemServiceByName<AudioManager>("audio")
}

@TargetApi(21)
public fun Context.getBatteryManager(): BatteryManager {
    // "batterymanager" is Context.BATTERY_SERVICE, not "battery".
    return getSystemServiceByName<BatteryManager>("batterymanager")
}

@TargetApi(18)
public fun Context.getBluetoothAdapter(): BluetoothAdapter {
    // Unlike the other getters, this returns the BluetoothManager's adapter rather than the
    // manager. The API 18 level is therefore that of BluetoothManager.
    return getSystemServiceByName<BluetoothManager>("bluetooth").adapter
}

@TargetApi(21)
public fun Context.getCameraManager(): CameraManager {
    return getSystemServiceByName<CameraManager>("camera")
}

@TargetApi(19)
public fun Context.getCaptioningManager(): CaptioningManager {
    return getSystemServiceByName<CaptioningManager>("captioning")
}

public fun Context.getClipboardManager(): ClipboardManager {
    return getSystemServiceByName<ClipboardManager>("clipboard")
}

public fun Context.getConnectivityManager(): ConnectivityManager {
    return getSystemServiceByName<ConnectivityManager>("connectivity")
}

@TargetApi(19)
public fun Context.getConsumerIrManager(): ConsumerIrManager {
    return getSystemServiceByName<ConsumerIrManager>("consumer_ir")
}

public fun Context.getDevicePolicyManager(): DevicePolicyManager {
    return getSystemServiceByName<DevicePolicyManager>("device_policy")
}

@TargetApi(17)
public fun Context.getDisplayManager(): DisplayManager {
    return getSystemServiceByName<DisplayManager>("display")
}

public fun Context.getDownloadManager(): DownloadManager {
    return getSystemServiceByName<DownloadManager>("download")
}

public fun Context.getDropBoxManager(): DropBoxManager {
    return getSystemServiceByName<DropBoxManager>("dropbox")
}

@TargetApi(16)
public fun Context.getInputManager(): InputManager {
    return getSystemServiceByName<InputManager>("input")
}

public fun Context.getInputMethodManager(): InputMethodManager {
    // The keyboard helpers in ViewExtensions reach the input method service through this getter.
    return getSystemServiceByName<InputMethodManager>("input_method")
}

@TargetApi(21)
public fun Context.getJobScheduler(): JobScheduler {
    return getSystemServiceByName<JobScheduler>("jobscheduler")
}

public fun Context.getKeyguardManager(): KeyguardManager {
    return getSystemServiceByName<KeyguardManager>("keyguard")
}

@TargetApi(21)
public fun Context.getLauncherApps(): LauncherApps {
    return getSystemServiceByName<LauncherApps>("launcherapps")
}

public fun Context.getLayoutInflater(): LayoutInflater {
    // "layout_inflater" is Context.LAYOUT_INFLATER_SERVICE. The inflater comes from whichever
    // Context this is called on, so one taken from an Activity applies that activity's theme.
    return getSystemServiceByName<LayoutInflater>("layout_inflater")
}

public fun Context.getLocationManager(): LocationManager {
    return getSystemServiceByName<LocationManager>("location")
}

@TargetApi(21)
public fun Context.getMediaProjectionManager(): MediaProjectionManager {
    return getSystemServiceByName<MediaProjectionManager>("media_projection")
}
