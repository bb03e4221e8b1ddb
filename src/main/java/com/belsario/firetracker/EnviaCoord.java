/*
 * Sends one position report to the server on a background thread. The caller passes a list whose
 * first four entries are joined, with the current time, into the path of an HTTP PUT. The task's
 * Boolean result tells whether the request and the reading of the reply finished without an
 * exception.
 */
package com.belsario.firetracker;

import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class EnviaCoord extends AsyncTask<ArrayList<String>, Void, Boolean> {

    @Override
    protected Boolean doInBackground(ArrayList<String>... passing) {
        Calendar c = Calendar.getInstance();
        // The %20 is literal text in the pattern, so the formatted time already has its space
        // encoded for the URL path; a time of 14:05:09 ends in %2014:05:09.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd%20HH:mm:ss"); //AAAA-MM-DD%20HH:mm:ss
        String HoraActual = df.format(c.getTime());

        // Only the first list given to execute is read, and it needs at least four entries; fewer
        // makes get throw, which lands in the catch and returns false.
        try {
            //URL: [0]&[1]&HORA&aa&aa&[2]&[3]
            URL obj = new URL("http://www.tracker-server.example/firetracker/recebecoord/"+passing[0].get(0).toString()+"&"+passing[0].get(1).toString()+"&"+HoraActual+"&"+"aa"+"&"+"aa"+"&"+passing[0].get(2).toString()+"&"+passing[0].get(3).toString());
            HttpURLConnection con = (HttpURLConnection) obj.openConnection();
            con.setRequestMethod("PUT");
            // Asking for the response code sends the PUT; an HTTP error status makes
            // getInputStream throw below, so the task returns false.
            int responseCode = con.getResponseCode();

            //Le a resposta
            BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream()));
            String inputLine;
            StringBuffer response = new StringBuffer();

            while ((inputLine = in.readLine()) != null) {
                response.append(inputLine);
            }
            in.close();
            con.disconnect();
            Log.e("Resultado: ", response.toString());

            Log.e("SUCESSO", passing[0].get(0).toString() + "&" + passing[0].get(1).toString() + "&" + HoraActual + "&" + passing[0].get(2).toString() + "&" + passing[0].get(3).toString());

        } catch (Exception e) {
            Log.e("EXCEPCAO","Deu o erro: "+e.toString());
            return false;
        }

        return true;
    }
}
