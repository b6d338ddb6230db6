// Stand-in for Firebase's app start-up (Play services, not usable with the support library here):
// there is no Firebase project to start.
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {
    public static void initializeApp(Context context) {
    }
}
