/*
 * Checks a licence by fetching the URL held in the first element of the first list and reading the
 * reply's first line as a boolean; any exception yields false.
 */
package com.belsario.firetracker;

import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

public class TestaLic extends AsyncTask<ArrayList<String>, Void, Boolean> {

    @Override
    protected Boolean doInBackground(ArrayList<String>... passing) {
        try {
            //URL: .../licenca/CB&PIN
            URL obj = new URL(passing[0].get(0));
            HttpURLConnection con = (HttpURLConnection) obj.openConnection();
            con.setRequestMethod("GET");

            //Le a resposta: "true" ou "false"
            BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream()));
            String resposta = in.readLine();
            in.close();
            // Boolean.valueOf accepts "true" in any case; any other text, or null for an empty
            // body, gives false.
            return Boolean.valueOf(resposta);

        } catch (Exception e) {
            Log.e("EXCEPCAO","Deu o erro: "+e.toString());
            // URL, network and read errors are logged and reported as a refused licence, so the
            // caller cannot tell them apart.
            return false;
        }
    }
}
