/*
 * Test helpers that build a MainActivity under Robolectric, fill its five fields in a fixed order
 * and report the latest dialog. arranca drives the activity from system properties and prints the
 * resulting state, and FireTrackerTest reuses the same helpers.
 */
package com.belsario.firetracker;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

//O arranque: faz a parte do Android (aqui o Robolectric) e mais nada.
//mvn -q test -Dtest=Arranque -Dcampos="CB,PIN,Utilizador,Ocorrencia,Viatura" -Dbotao=btIniciar|btSair
@RunWith(RobolectricTestRunner.class)
public class Arranque {

    static EditText[] campos(MainActivity activity) {
        // The order matches both the campos property and the arguments of abre: CB, PIN,
        // Utilizador, Ocorrencia, Viatura.
        return new EditText[]{activity.etCorporacao, activity.etPIN, activity.etUtilizador, activity.etOcorrencia, activity.etViatura};
    }

    static MainActivity abre(String... valores) {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Fewer values leave the remaining fields as setup left them; more than five throw
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < valores.length; i++) campos(activity)[i].setText(valores[i]);
        return activity;
    }

    static String dialogo() {
        AlertDialog dialogo = ShadowAlertDialog.getLatestAlertDialog();
        // Gives "title - message", or null when no dialog has been shown.
        return dialogo == null ? null : shadowOf(dialogo).getTitle() + " - " + shadowOf(dialogo).getMessage();
    }

    @Test
    public void arranca() {
        String valores = System.getProperty("campos");
        MainActivity activity = abre(valores == null ? new String[0] : valores.split(","));
        String botao = System.getProperty("botao");
        // The button is found by its id resource name, so botao=btSair resolves to the view with
        // id btSair; an unknown name resolves to 0.
        if (botao != null) activity.findViewById(activity.getResources().getIdentifier(botao, "id", activity.getPackageName())).performClick();

        for (EditText campo : campos(activity)) System.out.println(campo.getHint() + ": " + campo.getText());
        if (dialogo() != null) System.out.println("Dialogo: " + dialogo());
        if (ShadowToast.getTextOfLatestToast() != null) System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
        System.out.println("Terminou: " + activity.isFinishing());
    }
}
