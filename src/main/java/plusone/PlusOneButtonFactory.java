/*
 * Creates a button view through a remote creator and returns a local PlusOneDummyView of the
 * requested size instead when any step fails. The single private instance names the remote
 * implementation class to RemoteCreator. getRemoteCreator turns the binder it receives into an
 * IPlusOneButtonCreator.
 */
package plusone;

import android.content.Context;
import android.os.IBinder;
import android.os.IInterface;
import android.view.View;

import y0.IObjectWrapper;
import dynamic.ObjectWrapper;
import dynamic.RemoteCreator;

import plusbutton.PlusOneDummyView;

public final class PlusOneButtonFactory extends RemoteCreator {

    public static View createButton(Context context, int size, int annotation, String url, int activityRequestCode) {
        View view;
        try {
            // A null url throws here, so it falls into the same catch as remote failures and gives
            // the dummy view rather than being sent across the binder.
            if (url == null) {
                throw new NullPointerException();
            }
            IPlusOneButtonCreator creator = (IPlusOneButtonCreator) instance.getRemoteCreatorInstance(context);
            IObjectWrapper button = creator.A(ObjectWrapper.wrap(context), size, annotation,url, activityRequestCode);
            view = (View)ObjectWrapper.unwrap(button);
        }
        catch (Exception e) {
            view = new PlusOneDummyView(context,size);
        }
        return view;
    }


    /**
     * Initialised when the class is initialised, so it exists before createButton can first run.
     */
    private static final PlusOneButtonFactory instance = new PlusOneButtonFactory();

    private PlusOneButtonFactory() {
        super("com.google.android.gms.plus.plusone.PlusOneButtonCreatorImpl");
    }

    @Override
    protected final Object getRemoteCreator(IBinder binder) {
        if (binder == null) {
            return null;
        }

        IInterface iface =
                binder.queryLocalInterface("com.google.android.gms.plus.internal.IPlusOneButtonCreator");
        if (iface instanceof IPlusOneButtonCreator) {
            return (IPlusOneButtonCreator)iface;
        }
        return new PlusOneButtonCreatorProxy(binder);
    }
}
