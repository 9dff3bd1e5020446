package com.galvabex.work.util;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * The service's server calls (IM login and logout), on a queue of their own, so that
 * ActivityApiRequest.cancelAll() and the screens never hold them up.
 */
public class ServiceApiRequest extends ActivityApiRequest {
    private static RequestQueue sQueue;

    private ServiceApiRequest(Context context) {
        super(context);
    }

    public static ServiceApiRequest getInstance(Context context) {
        return new ServiceApiRequest(context);
    }

    /**
     * Overrides the shared queue, so add() and cancelAll() here only touch the service's own
     * requests.
     */
    @Override
    RequestQueue queue(Context app) {
        if (sQueue == null) {
            sQueue = Volley.newRequestQueue(app);
        }
        return sQueue;
    }
}
