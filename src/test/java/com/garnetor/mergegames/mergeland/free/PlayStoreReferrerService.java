// Stand-in for Google Play's install-referrer service: it answers with the referrer and times it is given.
package com.garnetor.mergegames.mergeland.free;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.pm.PackageInfo;
import android.content.pm.ServiceInfo;
import android.os.Bundle;

import com.google.android.finsky.externalreferrer.IGetInstallReferrerService;

import org.robolectric.RuntimeEnvironment;

/**
 * Binder stub whose reply bundle is filled once in the constructor. It is registered with
 * Robolectric so that binding to the Play Store's referrer component returns this object.
 */
public class PlayStoreReferrerService extends IGetInstallReferrerService.Stub {
    private final Bundle answer = new Bundle();

    /** Installs the Play Store with this service. */
    PlayStoreReferrerService(String referrer, long clickTime, long installTime) {
        // Keys the Play install-referrer client reads from the reply, so the referrer and both
        // times in seconds reach the app unchanged.
        answer.putString("install_referrer", referrer);
        answer.putLong("referrer_click_timestamp_seconds", clickTime);
        answer.putLong("install_begin_timestamp_seconds", installTime);
        ServiceInfo info = new ServiceInfo();
        info.name = "com.google.android.finsky.externalreferrer.GetInstallReferrerService";
        PackageInfo store = new PackageInfo();
        store.packageName = "com.android.vending";
        store.setLongVersionCode(80837300);
        store.services = new ServiceInfo[] {info};
        // Makes the Play Store package appear installed; without it the app finds no store, as in
        // noPlayStoreSendsNothing.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(store);
        // Binding to this component name now yields this object, so no real service is needed.
        shadowOf(RuntimeEnvironment.getApplication())
                .setComponentNameAndServiceForBindService(new ComponentName(store.packageName, info.name), this);
    }

    @Override
    public Bundle c(Bundle request) {
        // The request is ignored and the same bundle is returned on every call.
        return answer;
    }
}
