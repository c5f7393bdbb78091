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

import k.o.b.l_2;
import k.o.b.n_2;
import k.r.i0;
import k.r.k0;
import k.r.l0;
import k.u.d;

import n.r.c.k_2;

/*
ResultsFragment extends Fragment with NavController result management
 */

public class ResultsFragment
  extends l_2
    implements ResultRegistry
{

    /**
     * Holds the second constructor argument. The first is the fragment layout passed to the
     * superclass.
     */
    public final int layoutId;
    public NavController navController;
    public ActiveObservers activeObservers;
    public l0 viewModelStore;

    public ResultsFragment(int fragmentLayoutId, int menuLayoutId)
    {
        super(fragmentLayoutId);
        layoutId = menuLayoutId;
    }

    @Override
    public void K(Context context)
    {
        k_2.e(context, "context");
        super.K(context);

        // Looked up once on attach. k0 relies on it being set before views are created.
        navController = NavHostFragment.findNavController(this);
    }

    @Override
    public void N(Bundle savedInstanceState)
    {
        super.N(savedInstanceState);

        ActiveObservers observers;

        // Restores the map h0 saved under the same key. If there is no bundle or no entry, it
        // starts with an empty insertion-ordered map.
        if (savedInstanceState == null)
            observers = null;
        else
            observers = savedInstanceState.getParcelable("ACTIVE_OBSERVERS");

        if (observers == null)
            observers = new ActiveObservers(new LinkedHashMap<>());

        activeObservers = observers;
    }


    @Override
    public void h0(Bundle outState)
    {
        k_2.e(outState, "outState");
        super.h0(outState);

        ActiveObservers observers = activeObservers;

        // The key must match the one read in N. Every handler must be parcelable because the whole
        // map is written.
        outState.putParcelable("ACTIVE_OBSERVERS", observers);
    }

    @Override
    public void k0(View view, Bundle savedInstanceState)
    {
        // Re-attaches each stored handler every time a view is created, so handlers restored from
        // state get observed again.
        for (Map.Entry<String, ResultsHandler> entry : activeObservers.observers.entrySet())
        {
            String resultKey = entry.getKey();
            ResultsHandler resultHandler = entry.getValue();

            k_2.c(navController);
            FeatureModelKt.observeResult(navController, resultKey, this, resultHandler);
        }
    }

    @Override
    public void setResult(String resultKey, ResultsHandler resultsHandler)
    {
        k_2.e(resultKey, "resultKey");
        k_2.e(resultsHandler, "resultsHandler");

        // setResult and clearResult lock the same map object.
        synchronized (activeObservers)
        {
            // Only records the handler, and a repeated key replaces the earlier one. Observing
            // starts in the next k0 pass.
            activeObservers.observers.put(resultKey, resultsHandler);
        }
    }

    @Override
    public void clearResult(String resultKey)
    {
        k_2.e(resultKey, "resultKey");

        synchronized (activeObservers)
        {
            // Only edits the map. Nothing here undoes an observation already set up in k0.
            activeObservers.observers.remove(resultKey);
        }
    }

    @Override
    public l0 m()
    {
        n_2 activity = g();

        // A null from g() is rejected with IllegalStateException before any factory is built.
        if (activity == null)
            throw new IllegalStateException("Can't access ViewModels from detached fragment");

        l0 ret = viewModelStore;

        // The factory is built on first use and reused afterwards.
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
                        // Tries a constructor taking the Application and the state owner's runtime
                        // class. Any failure, including the null from getStateOwner(), falls back
                        // to super.a.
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
        // Defaults to null, so the constructor lookup always fails unless a subclass overrides
        // this.
        return null;
    }


}
