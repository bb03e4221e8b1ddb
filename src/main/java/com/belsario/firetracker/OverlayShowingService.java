/*
 * Keeps a red "FireTracker" label drawn over other apps while sending every GPS fix to EnviaCoord.
 * onCreate reads the Ocorrencia and Viatura stored in the Generica table, adds the overlay, then
 * registers this service as the GPS listener. Each fix is packed with those two values and sent
 * off in the background. onDestroy undoes both registrations, so the overlay and the updates last
 * exactly as long as the service.
 */
package com.belsario.firetracker;

import static android.view.WindowManager.LayoutParams.*;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.IBinder;
import android.view.WindowManager;
import android.widget.TextView;

import java.util.ArrayList;

//Serviço do popup: mostra o overlay e envia as posições do GPS pela class EnviaCoord
public class OverlayShowingService extends Service implements LocationListener {

    WindowManager windowManager;
    LocationManager locationManager;
    TextView popup;
    /**
     * Read once in onCreate and reused for every fix, so later changes to the table are not seen
     * until the service is created again.
     */
    String Ocorrencia, Viatura;

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means no client can bind; the service is only started and stopped.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        //Pega a Ocorrencia e a Viatura gravadas pela main activity
        SQLiteDatabase bancoDados = openOrCreateDatabase("BDFireTracker", Context.MODE_PRIVATE, null);
        Cursor cursor = bancoDados.query("Generica", new String[]{"Ocorrencia", "Viatura"}, null, null, null, null, null);
        // Assumes the table already holds a row; only the first one is read.
        cursor.moveToFirst();
        Ocorrencia = cursor.getString(0);
        Viatura = cursor.getString(1);
        cursor.close();
        bancoDados.close();

        //Mostra o popup por cima das outras apps
        popup = new TextView(this);
        popup.setText("FireTracker");
        popup.setTextColor(Color.WHITE);
        popup.setBackgroundColor(Color.RED);
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        windowManager.addView(popup, new WindowManager.LayoutParams(WRAP_CONTENT, WRAP_CONTENT, TYPE_APPLICATION_OVERLAY, FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT));

        //Pede as posições do GPS
        locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        // A minimum time and distance of zero ask for every fix the provider produces, each
        // delivered to onLocationChanged.
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this);
    }

    @Override
    public void onLocationChanged(Location location) {
        //Envia a posição: [0] latitude, [1] longitude, [2] Ocorrencia, [3] Viatura
        ArrayList<String> passing = new ArrayList<>();
        passing.add(String.valueOf(location.getLatitude()));
        passing.add(String.valueOf(location.getLongitude()));
        passing.add(Ocorrencia);
        passing.add(Viatura);
        // A new task is built per fix because an AsyncTask instance can be executed only once.
        new EnviaCoord().execute(passing);
    }

    @Override
    public void onDestroy() {
        // Removing the listener stops further sends, and the view must be removed here or it would
        // stay on screen after the service ends.
        locationManager.removeUpdates(this);
        windowManager.removeView(popup);
        super.onDestroy();
    }
}
