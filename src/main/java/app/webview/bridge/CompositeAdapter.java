/*
 * Implements many unrelated callback interfaces in one class, with the untyped target field
 * holding the state each callback works on. Each callback casts target to the class it needs, such
 * as a ContentProviderClient, an EnumMap of consents, a ListLayout, an ActionMenuView or an
 * ItemContainer. An instance therefore serves only the callbacks that match its constructor; a
 * callback reached with a differently typed non-null target fails with ClassCastException. WebView
 * messages enter through onPostMessage, become MessageData, and JSON commands carrying an
 * adSessionId go to a session service reached through target.
 */
package app.webview.bridge;

import android.content.ContentProviderClient;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;

import androidx.appcompat.widget.ActionMenuView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.b0_2;
import androidx.fragment.app.g0_2;
import androidx.fragment.app.j0_2;
import androidx.fragment.app.v0_2;
import androidx.lifecycle.l0_2;
import androidx.lifecycle.o0_2;
import androidx.lifecycle.q0_2;
import androidx.recyclerview.widget.RecyclerView;

import com.evrivio.talking.photos.R;
import com.evrivio.talking.photos.TalkPreference;
import com.evrivio.talking.photos.TalkScreenSetDialog;
import com.google.android.gms.internal.ads.fr;
import com.google.android.gms.internal.ads.kn0;
import com.google.android.gms.internal.ads.ry;
import com.google.android.gms.internal.ads.us0;
import com.google.android.gms.internal.ads.ys0;

import panels.ItemContainer;
import panels.PanelState;

import insets.Sticker;
import insets.WindowInsetsData;

import recycler.Bounds;
import recycler.BoundsCallback;
import recycler.ListLayout;
import recycler.ListLayoutParams;

import app.talk.PhotoUtils;
import app.talk.ThrowHelper;

import component.ServiceComponent;

import events.SessionEvent;
import listeners.SessionEventListener;

import factories.ContextComponent;
import handlers.TaskOptions;

import padding.InsetsPadding;

import peers.PeerFactory;
import ports.PortHolder;
import boundary.BoundaryProxies;

import provider.ValueProvider;
import query.QueryClient;
import result.ResultCallback;

import shapes.OffsetCallback;
import shapes.OffsetSource;
import shapes.PreviewCacheManagerCallback;
import shapes.RelativeCallback;
import shapes.ShapeOptions;

import support.CallbackHolder;
import support.MessageData;

import tasks.SessionState;
import tasks.SessionTask;
import tasks.TaskListener;

import viewmodels.CreationArgs;
import viewmodels.ModelInitializer;

import java.lang.reflect.InvocationHandler;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import menu.MenuCallback;
import menu.MenuModel;
import menu.MenuPresenterCallback;

import widget.ActionItemListener;
import widget.MenuItemClickListener;

import org.chromium.support_lib_boundary.JsReplyProxyBoundaryInterface;
import org.chromium.support_lib_boundary.WebMessageBoundaryInterface;
import org.chromium.support_lib_boundary.WebMessageListenerBoundaryInterface;
import org.chromium.support_lib_boundary.WebMessagePayloadBoundaryInterface;
import org.chromium.support_lib_boundary.WebMessagePortBoundaryInterface;
import org.json.JSONException;
import org.json.JSONObject;

import v4.ConsentSource;
import v4.ConsentType;
import v4.LogComponent;
import v4.Logger;
import v4.ServiceHost;

// One class serving many small callbacks; `type` selects what get() and toString() do.
public final class CompositeAdapter implements WebMessageListenerBoundaryInterface, ResultCallback, ValueProvider, MenuPresenterCallback, BoundsCallback, MenuItemClickListener, SessionEventListener, MenuCallback,
        QueryClient, Sticker, q0_2, TaskListener {

    /**
     * Fixed at construction; only get() (value 19) and toString() (value 25) branch on it, and
     * every other callback ignores it.
     */
    public final int type;
    /**
     * Untyped state whose runtime class must match the callbacks used. It stays null after the
     * single int constructor.
     */
    public Object target;

    /**
     * Starts as type 25 with an empty consent map, so toString reports every consent type as UNSET
     * until setConsent fills it.
     */
    public CompositeAdapter() {
        type = 25;
        target = new EnumMap<>(ConsentType.class);
    }

    public CompositeAdapter(int type) {
        this.type = type;
    }

    public CompositeAdapter(int type, Object target) {
        this.type = type;
        this.target = target;
    }

    /**
     * Copies the given entries into a new EnumMap, so later setConsent calls do not change the
     * caller's map.
     */
    public CompositeAdapter(EnumMap consentsConfig) {
        type = 25;
        EnumMap<ConsentType, ConsentSource> storage = new EnumMap(ConsentType.class);
        target = storage;
        storage.putAll(consentsConfig);
    }

    /**
     * callbackHolder is only null-checked, throwing NullPointerException when missing; the task
     * becomes target for onSessionEnd.
     */
    public CompositeAdapter(CallbackHolder callbackHolder, SessionTask sessionTask) {
        type = 28;
        this.target = sessionTask;
        Objects.requireNonNull(callbackHolder);
    }

    /**
     * The unstable client is null when no provider matches the uri, which is why close and
     * queryProvider both check for null.
     */
    public CompositeAdapter(Context context, Uri uri) {
        type = 3;
        this.target = context.getContentResolver().acquireUnstableContentProviderClient(uri);
    }

    /**
     * Always throws UnsupportedOperationException; view models have to be created through i, which
     * receives CreationArgs.
     */
    @Override
    public o0_2 b(Class cls) {
        throw new UnsupportedOperationException(
                "Factory.create(String) is unsupported.  This Factory requires"
                        + " `CreationExtras` to be passed into `create` method.");
    }

    /**
     * Converts a WebView message into MessageData, then reads its data as a JSON command for the
     * session service held in target.
     */
    @Override
    public void onPostMessage(WebView webView, InvocationHandler invocationHandler, Uri uri, boolean z, InvocationHandler invocationHandler2) {
        WebMessageBoundaryInterface boundaryInterface = BoundaryProxies.castTo(WebMessageBoundaryInterface.class, invocationHandler);

        // Each raw port handler is wrapped, in order, in a PortHolder whose port field holds the
        // cast boundary interface.
        final InvocationHandler[] boundaryInterfacePorts = boundaryInterface.getPorts();
        PortHolder[] ports = new PortHolder[boundaryInterfacePorts.length];
        for (int i = 0; i < boundaryInterfacePorts.length; i++) {
            PortHolder port = new PortHolder(23, false);
            port.port = BoundaryProxies.castTo(WebMessagePortBoundaryInterface.class,
                    boundaryInterfacePorts[i]);
            ports[i] = port;
        }

        MessageData message;

        // With the payload feature enabled, the payload's own type decides between string and
        // array buffer; otherwise getData() is taken as a string.
        if (TextStyle.MESSAGE_PAYLOAD.isEnabled()) {
            final WebMessagePayloadBoundaryInterface mMessagePayloadBoundaryInterface =
                    BoundaryProxies.castTo(
                            WebMessagePayloadBoundaryInterface.class,
                            boundaryInterface.getMessagePayload());

            // 0 is a string payload, 1 an array buffer
            switch (mMessagePayloadBoundaryInterface.getType()) {
                case 0:
                    message = new MessageData(16, mMessagePayloadBoundaryInterface.getAsString());
                    break;
                case 1:
                    message = new MessageData(mMessagePayloadBoundaryInterface.getAsArrayBuffer());
                    break;
                default:
                    message = null;
            }
        } else {
            message = new MessageData(16, boundaryInterface.getData());
        }

        // An unknown payload type leaves message null, and the call ends here without a reply or
        // an error.
        if (message == null)
            return;

        final JsReplyProxyBoundaryInterface jsReplyProxy = BoundaryProxies.castTo(
                JsReplyProxyBoundaryInterface.class,
                invocationHandler2);

        final JsReplyProxyPeer jsReplyProxyPeer = (JsReplyProxyPeer) jsReplyProxy.getOrCreatePeer(
                new PeerFactory(
                        2,
                        jsReplyProxy));

        ys0 javaScriptSessionService = (ys0) ((kn0) target).r;
        final int dataAccessorType = message.type;
        // Only a message of type 0 reaches JSON parsing; any other type throws
        // IllegalStateException.
        if (dataAccessorType != 0) {
            throw new IllegalStateException(v0_2.g(
                    new StringBuilder(
                            "Wrong data accessor type detected. "),
                    dataAccessorType != 0 ? (dataAccessorType != 1 ? "Unknown" : "ArrayBuffer") : "String",
                    " expected, but got ",
                    "String"));
        }
        try {
            // Expects text such as {"method":"finishSession","data":{"adSessionId":"s1"}}. A
            // missing method, data or adSessionId throws JSONException, which is logged and
            // swallowed.
            JSONObject jSONObject = new JSONObject((String) message.data);
            String method = jSONObject.getString("method");
            String str = jSONObject.getJSONObject("data").getString("adSessionId");
            // startSession passes the id to the service. finishSession calls c() on the session
            // stored under that id in d and then removes the entry. An unknown id or any other
            // method name does nothing.
            switch (method) {
                case "startSession":
                    javaScriptSessionService.a(str);
                    return;
                case "finishSession":
                    us0 javaScriptAdSession = (us0) javaScriptSessionService.d.get(str);
                    if (javaScriptAdSession != null) {
                        javaScriptAdSession.c();
                        javaScriptSessionService.d.remove(str);
                        return;
                    }
            }
        } catch (JSONException e) {
            ry.g("Error parsing JS message in JavaScriptSessionService.", e);
        }
    }

    /**
     * A RelativeCallback is returned unchanged. Any other callback is wrapped with the negated
     * offset of target, so an offset of 12 yields an OffsetCallback built with -12.
     */
    public PreviewCacheManagerCallback wrapWithOffset(PreviewCacheManagerCallback previewCacheManagerCallback) {
        if (previewCacheManagerCallback instanceof RelativeCallback) {
            return previewCacheManagerCallback;
        }

        return new OffsetCallback(
                -((OffsetSource) this.target).getOffset()
                , previewCacheManagerCallback);
    }

    /**
     * Outer top edge: the view top minus the decoration inset and the top margin, e.g. top 100,
     * inset 8 and margin 4 give 88. The layout params must be ListLayoutParams or the cast throws.
     */
    @Override
    public int getTopDecoration(View view) {
        ViewGroup.MarginLayoutParams marginLayoutParams =
                (ListLayoutParams) view.getLayoutParams();
        return view.getTop()
                - ((ListLayoutParams) view.getLayoutParams()).decorInsets.top
                - marginLayoutParams.topMargin;
    }

    /**
     * Mirrors getTopDecoration downward: bottom 200 plus inset 8 plus margin 4 gives 212.
     */
    @Override
    public int getBottomDecoration(View view) {
        ViewGroup.MarginLayoutParams marginLayoutParams =
                (ListLayoutParams) view.getLayoutParams();
        return view.getBottom()
                + ((ListLayoutParams) view.getLayoutParams()).decorInsets.bottom
                + marginLayoutParams.bottomMargin;
    }

    /**
     * Releases the client acquired in the Context/Uri constructor; a null client, left when no
     * provider matched, is skipped.
     */
    @Override
    public void close() {
        ContentProviderClient contentProviderClient = (ContentProviderClient) this.target;
        if (contentProviderClient != null) {
            contentProviderClient.release();
        }
    }

    /**
     * Queries with strArr as projection and strArr2 as arguments for the fixed selection "query =
     * ?", with no sort order and no cancellation signal. A missing client returns null, and a
     * RemoteException returns null after a warning log, so callers must handle a null cursor.
     */
    @Override
    public Cursor queryProvider(Uri uri, String[] strArr, String[] strArr2) {
        ContentProviderClient contentProviderClient = (ContentProviderClient) this.target;
        if (contentProviderClient == null) {
            return null;
        }
        try {
            return contentProviderClient.query(uri, strArr, "query = ?", strArr2, null, null);
        } catch (RemoteException e) {
            Log.w("FontsProvider", "Unable to query the content provider", e);
            return null;
        }
    }

    /**
     * Turns the result map into parallel arrays in the map's iteration order, each Boolean
     * becoming PERMISSION_GRANTED or PERMISSION_DENIED. It then takes the first entry from the
     * manager's C deque. It returns quietly when that entry's key q is found through c.k;
     * otherwise, and also when nothing was pending, it logs a FragmentManager warning.
     */
    @Override
    public void onPermissionsResult(Object r) {
        Map<String, Boolean> map = (Map<String, Boolean>) r;
        Set<String> strings = map.keySet();
        String[] permissions = strings.toArray(new String[0]);

        ArrayList<Boolean> results = new ArrayList(map.values());
        int[] grantResults = new int[results.size()];

        for (int i = 0; i < results.size(); i++) {
            Integer result = results.get(i) ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
            grantResults[i] = result;
        }

        String str;

        j0_2 manager = (j0_2) target;

        g0_2 launched = (g0_2) manager.C.pollFirst();
        if (launched != null) {
            String str2 = launched.q;
            if (manager.c.k(str2) != null) {
                return;
            } else {
                str = "Permission request result delivered for unknown Fragment " + str2;
            }
        } else {
            str = "No permissions were requested for " + this;
        }
        Log.w("FragmentManager", str);
    }

    /**
     * Scans every initializer without stopping at a match and returns a new l0_2 when any
     * modelClass equals cls. With no match it passes a message naming the class to ThrowHelper;
     * the final return null is reached only if that call returns.
     */
    @Override
    public o0_2 i(Class cls, CreationArgs creationArgs) {
        ModelInitializer[] initializers = (ModelInitializer[]) this.target;

        l0_2 result = null;
        for (ModelInitializer initializer : initializers) {
            if (initializer.modelClass.equals(cls)) {
                result = new l0_2();
            }
        }

        if (result != null) {
            return result;
        }
        ThrowHelper.throwIllegalArgumentMessage("No initializer set for given class " + cls.getName());
        return null;
    }

    @Override
    public void onEvent(SessionEvent sessionEvent) {

    }

    /**
     * The result is cast to Void, so only null is accepted. The session kept in the task's state
     * is then finished.
     */
    @Override
    public void onSessionEnd(Object obj) {
        Void result = (Void) obj;
        SessionState state = (SessionState) ((SessionTask) this.target).state;
        state.session.finish();
    }

    @Override
    public int getItemTotal() {
        return ((ListLayout) target).getTopPadding();
    }

    /**
     * Height minus bottom padding, e.g. height 800 and padding 40 give 760. Together with
     * getItemTotal, which returns the top padding, this marks the span between the two paddings.
     */
    @Override
    public int getItemCount() {
        ListLayout target = (ListLayout) this.target;

        return target.height - target.getBottomPadding();
    }

    /**
     * For type 19, target is another CompositeAdapter whose own target is a Context, and a new
     * ContextComponent is built on every call. All other types return target itself.
     */
    @Override
    public Object get() {
        switch (type)
        {
            case 19:
                Context context = (Context) ((CompositeAdapter) target).target;
                return new ContextComponent(context, new TaskOptions(28), new ShapeOptions(28), 19);
        }

        return target;
    }

    @Override
    public View getChildAt(int i) {
        ListLayout target = (ListLayout) this.target;
        return target.childAt(i);
    }

    /**
     * When a child exists at i, it is passed to RecyclerView.K and its animation is cleared before
     * removal. removeViewAt runs even when no child is found.
     */
    public void removeChildAt(int i) {
        RecyclerView target = (RecyclerView) this.target;

        View view = target.getChildAt(i);
        if (view != null) {
            RecyclerView.K(view);
            Bounds bounds = target.C;
            view.clearAnimation();
        }
        target.removeViewAt(i);
    }

    /**
     * target must be a String or null; otherwise the cast throws.
     */
    @Override
    public String getStringTarget() {
        return (String) target;
    }

    /**
     * The window callback is notified only for the root menu, only when the container has an
     * action bar, and not once the container is destroyed. The method always returns true.
     */
    @Override
    public boolean onMenuOpened(MenuModel menu) {

        ItemContainer container = (ItemContainer) target;

        if (menu == menu.getRootMenu() && container.hasActionBar) {
            Window.Callback callback = container.window.getCallback();
            if (callback != null && !container.destroyed) {
                // 108 is the action bar's window feature id
                callback.onMenuOpened(108, menu);
            }
        }

        return true;
    }

    /**
     * A submenu change is resolved to its root menu before the container's panels are searched for
     * the one showing it. For a submenu, the panel is reported closed with the root menu and then
     * closed with true; for the root menu, closeAll is passed through. A null panel array or no
     * matching panel does nothing.
     */
    @Override
    public void onMenuStateChanged(MenuModel menu, boolean closeAll) {
        ItemContainer container = (ItemContainer) target;

        MenuModel rootMenu = menu.getRootMenu();
        final boolean isSubMenu = rootMenu != menu;
        menu = isSubMenu ? rootMenu : menu;
        PanelState[] panels = container.panels;

        int length2 = panels != null ? panels.length : 0;
        PanelState panel = null;
        for (int i = 0; i < length2; i++) {
            final PanelState candidate = panels[i];
            if (candidate != null && candidate.menu == menu) {
                panel = candidate;
                break;
            }
        }

        if (panel != null) {
            if (isSubMenu) {
                container.onPanelClosed(panel.featureId, panel, rootMenu);
                container.closePanel(panel, true);
            } else {
                container.closePanel(panel, closeAll);
            }
        }
    }

    /**
     * The click goes through the listener in target.Q, whose owner must be a Toolbar. Entries in
     * the toolbar's W.s list are checked in order, and the first whose a.p() returns true ends the
     * search. Returns false when target has no listener.
     */
    @Override
    public boolean onMenuItemSelected(MenuModel menu, MenuItem menuItem) {

        ActionMenuView target = (ActionMenuView) this.target;
        ActionItemListener clickHandler = target.Q;

        if (clickHandler != null) {

            CallbackHolder actionMenuPresenter = (CallbackHolder) clickHandler;
            Toolbar toolbar = (Toolbar) actionMenuPresenter.owner;

            boolean handled = false;
            final Iterator it = ((CopyOnWriteArrayList) toolbar.W.s).iterator();
            while (it.hasNext()) {
                if (((b0_2) it.next()).a.p()) {
                    handled = true;
                    break;
                }
            }

            // the toolbar's own listener only runs when no menu provider consumed the item
            if (!handled) {
                MenuItemClickListener listener = toolbar.b0;
                if (listener == null ? false : listener.onMenuItemClick(menuItem))
                    handled = true;
            }

            return handled;
        }
        return false;
    }

    /**
     * Forwards to target's L callback when one is set; otherwise the change is ignored.
     */
    @Override
    public void onMenuModeChange(MenuModel menu) {
        MenuCallback callback = ((ActionMenuView) target).L;
        if (callback != null) {
            callback.onMenuModeChange(menu);
        }
    }

    /**
     * Copies the bottom system inset and the left and right insets into the padding target, leaves
     * the top untouched, reapplies the padding and returns the insets unchanged.
     */
    @Override
    public WindowInsetsData onApplyInsets(View view, WindowInsetsData insets) {
        InsetsPadding padding = (InsetsPadding) this.target;
        padding.bottomInset = insets.impl.getSystemInsets().bottom;
        padding.leftInset = insets.getLeftInset();
        padding.rightInset = insets.getRightInset();
        padding.apply();
        return insets;
    }

    /**
     * A repeated consent type replaces its previous source; target must be the consent EnumMap.
     */
    public void setConsent(ConsentType consentId, ConsentSource consentState) {
        ((EnumMap) target).put(consentId, consentState);
    }

    /**
     * Maps numeric codes to sources: -30 to TCF, -20 and 0 both to API, -10 to MANIFEST and 30 to
     * INITIALIZATION. Anything else, e.g. 15, becomes UNSET.
     */
    public void setConsentFromCode(ConsentType consentId, int consent) {
        ConsentSource consentState;
        if (consent != -30) {
            if (consent != -20) {
                if (consent != -10) {
                    if (consent != 0) {
                        if (consent != 30) {
                            consentState = ConsentSource.UNSET;
                        } else {
                            consentState = ConsentSource.INITIALIZATION;
                        }
                    } else {
                        consentState = ConsentSource.API;
                    }
                } else {
                    consentState = ConsentSource.MANIFEST;
                }
            } else {
                consentState = ConsentSource.API;
            }
        } else {
            consentState = ConsentSource.TCF;
        }
        setConsent(consentId, consentState);
    }

    /**
     * Chooses a logger channel from targetId: 1 verbose, 2 an error channel, 4 info, 5 a warning
     * channel, and any other value, including 3, debug. Every path first passes the host's logger
     * to checkInitialized.
     */
    public void sendEvent(final int targetId, final String eventName, final List eventParams, final boolean isFromInternalComponent, final boolean isFromGTMSource) {
        Logger o0;
        fr channel;
        LogComponent component = (LogComponent) target;

        switch (targetId - 1) {
            case 0:
                o0 = ((ServiceHost) component.host).logger;
                ServiceHost.checkInitialized(o0);
                channel = o0.verbose;
                break;
            case 1:
                // For errors and warnings the internal flag wins over the GTM flag. Internal
                // events pick the Internal channel, non-GTM events the Direct channel, and only
                // GTM-sourced external events the plain one.
                if (isFromInternalComponent) {
                    o0 = ((ServiceHost) component.host).logger;
                    ServiceHost.checkInitialized(o0);
                    channel = o0.errorInternal;
                    break;
                } else if (!isFromGTMSource) {
                    o0 = ((ServiceHost) component.host).logger;
                    ServiceHost.checkInitialized(o0);
                    channel = o0.errorDirect;
                    break;
                } else {
                    o0 = ((ServiceHost) component.host).logger;
                    ServiceHost.checkInitialized(o0);
                    channel = o0.error;
                    break;
                }
            case 3:
                o0 = ((ServiceHost) component.host).logger;
                ServiceHost.checkInitialized(o0);
                channel = o0.info;
                break;
            case 4:
                if (isFromInternalComponent) {
                    o0 = ((ServiceHost) component.host).logger;
                    ServiceHost.checkInitialized(o0);
                    channel = o0.warningInternal;
                    break;
                } else if (!isFromGTMSource) {
                    o0 = ((ServiceHost) component.host).logger;
                    ServiceHost.checkInitialized(o0);
                    channel = o0.warningDirect;
                    break;
                } else {
                    o0 = ((ServiceHost) component.host).logger;
                    ServiceHost.checkInitialized(o0);
                    channel = o0.warning;
                    break;
                }
            default:
                Logger o02 = ((ServiceHost) component.host).logger;
                ServiceHost.checkInitialized(o02);
                channel = o02.debug;
                break;
        }
        // The parameter count picks the call. With one or two parameters they come before
        // eventName, and with three eventName comes first. An empty list or more than three sends
        // eventName alone. E.g. targetId 5, not internal, from GTM, with two params gives
        // warning.g(p0, p1, eventName).
        switch (eventParams.size()) {
            case 1:
                channel.f(eventParams.get(0), eventName);
                return;
            case 2:
                channel.g(eventParams.get(0), eventParams.get(1), eventName);
                return;
            case 3:
                channel.h(eventName, eventParams.get(0), eventParams.get(1), eventParams.get(2));
                return;
            default:
                channel.e(eventName);
        }
    }

    @Override
    public String toString() {
        switch (type) {
            // Each consent type contributes one source code in ConsentType.values() order, with
            // UNSET's code for missing entries, so positions stay fixed whatever was set.
            case 25:
                {
                    // a leading "1", then the source code of every consent type
                    StringBuilder builder = new StringBuilder("1");
                    for (ConsentType consentType : ConsentType.values()) {
                        ConsentSource source = (ConsentSource) ((EnumMap) target).get(consentType);
                        if (source == null) {
                            source = ConsentSource.UNSET;
                        }
                        builder.append(source.code);
                    }
                    return builder.toString();
                }
            // Other types fall back to Object's identity string.
            default:
                return super.toString();
        }
    }

    /**
     * A fresh array is returned on each call, so a caller may modify it without affecting later
     * calls.
     */
    @Override
    public String[] getSupportedFeatures() {
        return new String[]{"WEB_MESSAGE_LISTENER", "WEB_MESSAGE_ARRAY_BUFFER"};
    }
}
