package com.amazon.multimodal.smarthome.harness;

import static org.robolectric.Shadows.shadowOf;

import amazon.speech.simclient.standin.SpeechServiceStandIn;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ServiceInfo;
import android.os.IBinder;

import com.amazon.alexa.timeoutmanager.TimeoutServiceStandIn;
import com.amazon.alexapfm.accounts.PFMHelper;
import com.amazon.alexapfm.utils.DWCSUtils;
import com.amazon.alexapfm.utils.SHFESUtils;
import com.amazon.identity.auth.device.api.MAPAccountManager;
import com.amazon.identity.auth.device.api.SignInStandIn;

/**
 * The platform clients' part of the start: the sign-in setting, the speech service and the timeout
 * service stand-ins, bound for the app's bind intents; after each step, what they were sent and
 * the marketplace the app works in.
 *
 * <p>Sign-in setting, from system properties: {@code signin} = registered (default) or
 * unregistered, {@code signin.pfm} the account's marketplace (US by default). The speech service
 * serves a {@code ListRenderer.Capabilities} device context (the view-template runtime version).
 */
public final class PlatformArea {
    public static final String ACCOUNT = "amzn1.account.STANDIN";
    public static final String US_PFM = "ATVPDKIKX0DER";
    private static final String CAPABILITIES = "{\"runtime\":{\"version\":1,\"gloriaVersion\":\"runtime1\"}}";

    private static SpeechServiceStandIn sSpeech;
    private static TimeoutServiceStandIn sTimeout;

    private PlatformArea() {
    }

    public static void setUp(Application app) {
        if ("unregistered".equals(System.getProperty("signin"))) {
            SignInStandIn.unregister(app);
        } else {
            SignInStandIn.register(app, ACCOUNT, System.getProperty("signin.pfm", US_PFM), "session-id=" + ACCOUNT);
        }
        SignInStandIn.setDeviceType(app, "STANDIN_DEVICE");
        sSpeech = installSpeech(app);
        sTimeout = installTimeout(app);
    }

    public static void report(Application app) {
        System.out.println("  sign-in: account=" + new MAPAccountManager(app).getAccount());
        String pfm = PFMHelper.getInstance(app).getSupportedPFMForUser();
        System.out.println("  marketplace: " + pfm + " dwcs=" + DWCSUtils.getDWCSEndpointURL(pfm, app)
                + " shfes=" + SHFESUtils.getSHFESEndpointURL(pfm, app));
        for (String record : sSpeech.takeRecords()) {
            System.out.println("  speech service got: " + record);
        }
        for (String record : sTimeout.takeRecords()) {
            System.out.println("  timeout service got: " + record);
        }
    }

    /** The timeout service the start put up, for its {@code timeout CALL} step. */
    static TimeoutServiceStandIn timeoutService() {
        return sTimeout;
    }

    /** Puts the speech service stand-in up: found by its bind actions, bound to its binders. */
    public static SpeechServiceStandIn installSpeech(Application app) {
        SpeechServiceStandIn speech = new SpeechServiceStandIn();
        speech.putDeviceContext("ListRenderer", "Capabilities", CAPABILITIES);
        ComponentName component = SpeechServiceStandIn.COMPONENT;
        ServiceInfo service = serviceInfo(component);
        service.permission = SpeechServiceStandIn.PERMISSION;
        shadowOf(app.getPackageManager()).addOrUpdateService(service);
        bind(app, component, SpeechServiceStandIn.DIRECTIVE_ACTION, speech.directiveServer());
        bind(app, component, SpeechServiceStandIn.EVENT_ACTION, speech.eventServer());
        bind(app, component, SpeechServiceStandIn.CONTEXT_ACTION, speech.contextServer());
        shadowOf(app.getPackageManager()).addIntentFilterForService(component,
                new IntentFilter(SpeechServiceStandIn.FOCUS_ACTION));
        return speech;
    }

    /** Puts the timeout service stand-in up: a package holding the timeout permission, bound to it. */
    public static TimeoutServiceStandIn installTimeout(Application app) {
        TimeoutServiceStandIn timeout = new TimeoutServiceStandIn();
        ComponentName component = TimeoutServiceStandIn.COMPONENT;
        PackageInfo pkg = new PackageInfo();
        pkg.packageName = component.getPackageName();
        pkg.applicationInfo = serviceInfo(component).applicationInfo;
        pkg.services = new ServiceInfo[] {serviceInfo(component)};
        pkg.requestedPermissions = new String[] {TimeoutServiceStandIn.PERMISSION};
        pkg.requestedPermissionsFlags = new int[] {PackageInfo.REQUESTED_PERMISSION_GRANTED};
        shadowOf(app.getPackageManager()).installPackage(pkg);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent().setComponent(component), component, timeout);
        return timeout;
    }

    private static void bind(Application app, ComponentName component, String action, IBinder binder) {
        shadowOf(app.getPackageManager()).addIntentFilterForService(component, new IntentFilter(action));
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(action).setComponent(component), component, binder);
    }

    private static ServiceInfo serviceInfo(ComponentName component) {
        ServiceInfo service = new ServiceInfo();
        service.packageName = component.getPackageName();
        service.name = component.getClassName();
        service.exported = true;
        service.applicationInfo = new ApplicationInfo();
        service.applicationInfo.packageName = component.getPackageName();
        return service;
    }
}
