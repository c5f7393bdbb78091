package app.results;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;

import com.renvodor.playscore.model.FeatureModelKt;

import java.lang.reflect.Constructor;
import java.util.LinkedHashMap;
import java.util.Map;

import k.o.b.m_2;
import k.o.b.n_2;
import k.r.i0;
import k.r.k0;
import k.r.l0;
import k.u.d;

import n.r.c.k_2;
import n.r.c.v;

public class ResultsDialogFragment
  extends m_2
    implements ResultRegistry
{

    /**
     * Stores the second constructor argument. The fragment layout goes to the superclass.
     */
    public final int layoutId;
    public NavController navController;
    public ActiveObservers activeObservers;
    public l0 viewModelStore;

    static
    {
        // resolves the Kotlin class name; the result is not kept
        ((n.r.c.e) v.a(ResultsDialogFragment.class)).b();
    }

    public ResultsDialogFragment(int fragmentLayoutId, int menuLayoutId)
    {
        super(fragmentLayoutId);
        layoutId = menuLayoutId;
    }

    @Override
    public void K(Context context)
    {
        k_2.e(context, "context");

        super.K(context);

        // Fetched on attach. k0 uses it for every stored handler.
        navController = NavHostFragment.findNavController(this);
    }

    @Override
    public void N(Bundle savedInstanceState)
    {
        super.N(savedInstanceState);

        ActiveObservers observers;

        // A missing bundle or missing entry yields a fresh empty LinkedHashMap. Otherwise the map
        // saved by h0 is reused.
        if (savedInstanceState == null)
            observers = null;
        else
            observers = savedInstanceState.getParcelable("ACTIVE_OBSERVERS");

        if (observers == null)
            observers = new ActiveObservers(new LinkedHashMap<>());

        activeObservers = observers;
    }

    @Override
    public void k0(View view, Bundle savedInstanceState)
    {
        // Runs on each view creation, so handlers restored after recreation are observed again.
        for (Map.Entry<String, ResultsHandler> entry : activeObservers.observers.entrySet())
        {
            String resultKey = entry.getKey();
            ResultsHandler resultHandler = entry.getValue();

            k_2.c(navController);
            FeatureModelKt.observeResult(navController, resultKey, this, resultHandler);
        }
    }

    @Override
    public void h0(Bundle outState)
    {
        k_2.e(outState, "outState");
        super.h0(outState);

        ActiveObservers observers = activeObservers;

        // Must use the same key N reads. The full handler map is written, so each handler must be
        // parcelable.
        outState.putParcelable("ACTIVE_OBSERVERS", observers);
    }

    @Override
    public void setResult(String resultKey, ResultsHandler resultsHandler)
    {
        k_2.e(resultKey, "resultKey");
        k_2.e(resultsHandler, "resultsHandler");

        // Both mutators synchronize on the same map holder.
        synchronized (activeObservers)
        {
            // Replaces any handler already stored under this key. It takes effect on the next k0
            // pass.
            activeObservers.observers.put(resultKey, resultsHandler);
        }
    }

    @Override
    public void clearResult(String resultKey)
    {
        k_2.e(resultKey, "resultKey");

        synchronized (activeObservers)
        {
            // Removing from the map does not undo an observation that k0 has already set up.
            activeObservers.observers.remove(resultKey);
        }
    }

    @Override
    public l0 m()
    {
        n_2 activity = g();

        if (activity == null)
            throw new IllegalStateException("Can't access ViewModels from detached fragment");

        // The factory is created lazily once per fragment and cached in viewModelStore.
        l0 ret = viewModelStore;

        if (ret == null)
        {
            ret = new k0(activity.getApplication())
            {
                @Override
                public <T extends i0> T a(Class<T> modelClass)
                {
                    k_2.e(modelClass, "modelClass");

                    T ret;

                    try
                    {
                        // If there is no constructor taking (Application, state owner class), or
                        // getStateOwner() returns null, the exception falls back to super.a.
                        Constructor<T> c = modelClass.getConstructor(Application.class, getStateOwner().getClass());
                        ret = c.newInstance(activity.getApplication(), getStateOwner());
                    }
                    catch (Exception ex)
                    {
                        ret = super.a(modelClass);
                    }

                    return ret;
                }
            };

            viewModelStore = ret;
        }

        return ret;
    }

    public d getStateOwner()
    {
        // Null by default, so only the fallback path is used unless a subclass overrides this.
        return null;
    }

}
