/*
 * A bare Android service that offers no binding, since onBind returns null so clients cannot bind
 * to it.
 */
package com.ralnenix.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class GenericService extends Service {
    
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
    
}
