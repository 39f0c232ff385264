/*
 * Builds one RealmController lazily on the first with() call, initialising Realm with the
 * application context; every later call returns that same object and its one default Realm.
 */
package com.weldelin.yash.Realm;

import android.app.Activity;
import android.app.Application;

import androidx.fragment.app.Fragment;

import io.realm.Realm;

/**
 * Hands the screens the app's default Realm.
 */
public class RealmController {
    private static RealmController instance;
    private final Realm realm;

    public RealmController(Application application) {
        Realm.init(application);
        realm = Realm.getDefaultInstance();
    }

    /**
     * The fragment must be attached, since its activity supplies the application.
     */
    public static RealmController with(Fragment fragment) {
        return with(fragment.getActivity());
    }

    public static RealmController with(Activity activity) {
        if (instance == null) {
            instance = new RealmController(activity.getApplication());
        }
        return instance;
    }

    public Realm getRealm() {
        return realm;
    }
}
