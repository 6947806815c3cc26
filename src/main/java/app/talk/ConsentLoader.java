package app.talk;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;

import com.google.android.gms.internal.consent_sdk.b3_2;
import com.google.android.gms.internal.consent_sdk.c0_2;
import com.google.android.gms.internal.consent_sdk.c_2;
import com.google.android.gms.internal.consent_sdk.d_2;
import com.google.android.gms.internal.consent_sdk.g6_2;
import com.google.android.gms.internal.consent_sdk.g_2;
import com.google.android.gms.internal.consent_sdk.h0_2;
import com.google.android.gms.internal.consent_sdk.j7_2;
import com.google.android.gms.internal.consent_sdk.m_2;
import com.google.android.gms.internal.consent_sdk.p1_2;
import com.google.android.gms.internal.consent_sdk.p_2;
import com.google.android.gms.internal.consent_sdk.q_2;
import com.google.android.gms.internal.consent_sdk.r_2;
import com.google.firebase.FirebaseCommonRegistrar;

import java.util.Queue;

import ads.ConsentRequest;
import compat.AppInfoHelper;
import components.InstanceFactory;
import consent.InfoUpdateListener;
import platform.LibraryEntry;
import registry.DependencyContainer;
import ui.FormProviderFactory;
import wiring.FormLoaderFactory;

/**
 * Has two roles, set by what the fields hold. As the update listener, first is an AdActivity and
 * second a ConsentRequest. As the factory, first is a String and second a ThrowHelper whose kind
 * selects the value.
 */
public final class ConsentLoader implements InfoUpdateListener, InstanceFactory {
    public final Object first;
    public final Object second;

    public ConsentLoader(Object first, Object second) {
        this.first = first;
        this.second = second;
    }

    @Override
    public final void onInfoUpdated() {
        final AdActivity activity = (AdActivity) first;
        final ConsentRequest res = (ConsentRequest) second;
        final ConsentHandler handler = new ConsentHandler(res);
        d_2 manager = d_2.r(activity);
        // When this check passes, the handler is called with no error and no form is loaded.
        if (((b3_2) ((j7_2) manager.h).zzb()).a()) {
            handler.onFormDismissed(null);
            return;
        }
        c0_2 debugOpts = (c0_2) ((j7_2) manager.g).zzb();
        ((Queue) debugOpts.i.get()).add(Long.valueOf(System.currentTimeMillis()));
        q_2 consent = (q_2) ((j7_2) manager.e_2).zzb();
        h0_2.a();
        final p_2 listener = new p_2(activity, handler);
        final g6_2 pendingCallback = new g6_2(2, handler);
        h0_2.a();
        r_2 form = (r_2) consent.c.get();
        // Without a form, the failure goes to pendingCallback and loading stops.
        if (form == null) {
            pendingCallback.b(new p1_2("No available form can be built.", 3).a());
            return;
        }
        c_2 formData = (c_2) consent.a.zzb();
        d_2 graph = formData.q;
        j7_2 customHandler = j7_2.a(new g6_2(4, (g6_2) graph.b));
        g6_2 depA = new g6_2(8, form);
        g6_2 depB = new g6_2(7);
        p_2 depC = new p_2(customHandler, new FormLoaderFactory(
                (g6_2) graph.b,
                customHandler,
                (j7_2) graph.f,
                (g_2) graph.i,
                depB,
                (j7_2) graph.c
        ));
        j7_2 depD = j7_2.a(new FormProviderFactory(
                (g6_2) graph.b,
                (j7_2) graph.d,
                customHandler,
                (j7_2) graph.c,
                depA,
                depC,
                (j7_2) graph.g
        ));
        // depB may be given its value only once, and a second assignment goes to throwNoState.
        if (depB.r != null) {
            ThrowHelper.throwNoState();
        } else {
            depB.r = depD;
            m_2 mFinal = (m_2) depB.zzb();
            // n is set before b is called with the listener and the failure callback.
            mFinal.n = true;
            mFinal.b(listener, pendingCallback);
        }
    }

    @Override
    public final Object create(DependencyContainer eventBus) {
        final String val = (String) first;
        final ThrowHelper kindHolder = (ThrowHelper) second;
        final Context ctx = (Context) eventBus.get(Context.class);
        final int kind = kindHolder.kind;
        String info;
        switch (kind) {
            case 16: {
                ApplicationInfo applicationInfo = ctx.getApplicationInfo();
                if (applicationInfo != null) {
                    info = String.valueOf(applicationInfo.targetSdkVersion);
                    break;
                }
                info = "";
                break;
            }
            case 17: {
                ApplicationInfo applicationInfo = ctx.getApplicationInfo();
                // ApplicationInfo.minSdkVersion exists only from API 24, so older devices get an
                // empty string.
                if (applicationInfo != null && Build.VERSION.SDK_INT >= 24) {
                    info = String.valueOf(AppInfoHelper.getMinSdkVersion(applicationInfo));
                    break;
                }
                info = "";
                break;
            }
            case 18:
                // Features are checked in order and the first match wins. The embedded feature is
                // only checked from API 26.
                if (ctx.getPackageManager().hasSystemFeature("android.hardware.type.television")) {
                    info = "tv";
                    break;
                }
                if (ctx.getPackageManager().hasSystemFeature("android.hardware.type.watch")) {
                    info = "watch";
                    break;
                }
                if (ctx.getPackageManager().hasSystemFeature("android.hardware.type.automotive")) {
                    info = "auto";
                    break;
                }
                if (Build.VERSION.SDK_INT >= 26
                        && ctx.getPackageManager().hasSystemFeature("android.hardware.type.embedded")) {
                    info = "embedded";
                    break;
                }
                info = "";
                break;
            default: {
                // This is null when no installer is recorded, which gives an empty string.
                String installerPackageName = ctx.getPackageManager().getInstallerPackageName(ctx.getPackageName());
                if (installerPackageName != null) {
                    info = FirebaseCommonRegistrar.a(installerPackageName);
                    break;
                }
                info = "";
                break;
            }
        }
        return new LibraryEntry(val, info);
    }
}
