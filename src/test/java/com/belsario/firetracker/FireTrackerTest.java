/*
 * Robolectric tests of the start screen and the overlay service, reading back what MainActivity
 * stores in the Generica table of BDFireTracker. They cover an empty first open, a full form whose
 * licence is refused, a missing field, the exit button, and the service's overlay and per-fix
 * sending. The licence check and the coordinate sends go over the network, so a server must be
 * listening on the port given in the class comment.
 */
package com.belsario.firetracker;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.location.*;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.*;

import java.util.List;

//Precisa do substituto do servidor: python3 stubs/tracker-server.py 8089
@RunWith(RobolectricTestRunner.class)
public class FireTrackerTest {

    static String gravado(Context contexto) {
        SQLiteDatabase bd = contexto.openOrCreateDatabase("BDFireTracker", Context.MODE_PRIVATE, null);
        // Joins every row as CB,PIN,Utilizador,Ocorrencia,Viatura, with ';' between rows. So
        // ",,,," means exactly one row of empty strings, and a second row would add a ';'.
        String linhas = DatabaseUtils.stringForQuery(bd, "SELECT group_concat(CB||','||PIN||','||Utilizador||','||Ocorrencia||','||Viatura, ';') FROM Generica", null);
        bd.close();
        return linhas;
    }

    @Test
    public void abreGravaEALicencaRecusadaNaoArrancaOServico() {
        MainActivity primeira = Arranque.abre();
        // A first open with no input already leaves one row of empty strings.
        assertEquals(",,,,", gravado(primeira));
        assertEquals("", primeira.etCorporacao.getText().toString());

        MainActivity activity = Arranque.abre("CB12", "1234", "Joao", "OC-7", "VT-3");
        activity.btIniciar.performClick();
        assertEquals("CB12,1234,Joao,OC-7,VT-3", gravado(activity));
        // No EXCEPCAO entry means TestaLic got a reply instead of reaching its catch. The dialog
        // below therefore comes from a refusal and not from a network error.
        assertTrue(ShadowLog.getLogsForTag("EXCEPCAO").isEmpty()); //respondeu o servidor
        assertTrue(Arranque.dialogo().startsWith("ERRO - A sua licenca e invalida."));
        // A refused licence must not start the overlay service.
        assertNull(shadowOf(activity.getApplication()).getNextStartedService());
        // A fresh activity shows the saved Viatura, so the values persist across opens.
        assertEquals("VT-3", Arranque.abre().etViatura.getText().toString());
    }

    @Test
    public void campoVazioNomeiaOPrimeiroENaoGrava() {
        MainActivity activity = Arranque.abre("CB12", "1", "Joao", "", "");
        activity.btIniciar.performClick();
        assertEquals("Campo em Falta - Tem de preencher o campo: Ocorrencia", Arranque.dialogo());
        // Only the empty row remains, so nothing is saved while a field is blank; the dialog names
        // Ocorrencia, the first empty field in order.
        assertEquals(",,,,", gravado(activity));
    }

    @Test
    public void sairParaOServicoETermina() {
        MainActivity activity = Arranque.abre();
        activity.btSair.performClick();
        // Exit must stop the overlay service and finish the activity.
        assertEquals(OverlayShowingService.class.getName(), shadowOf(activity.getApplication()).getNextStoppedService().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void servicoMostraOPopupEEnviaCadaPosicao() throws Exception {
        MainActivity activity = Arranque.abre("CB12", "1234", "Joao", "OC-7", "VT-3");
        activity.btIniciar.performClick(); //licenca recusada: arranca-se o servico como o Android depois de uma valida
        ShadowWindowManagerImpl janelas = Shadow.extract(activity.getWindowManager());
        List<View> antes = janelas.getViews();
        // The service is created directly because the refused licence kept MainActivity from
        // starting it. create runs onCreate, which reads the row just saved.
        ServiceController<OverlayShowingService> servico = Robolectric.buildService(OverlayShowingService.class).create();
        // The overlay is the first view added after the snapshot kept in antes.
        assertEquals("FireTracker", ((TextView) janelas.getViews().get(antes.size())).getText().toString());

        LocationManager gps = activity.getSystemService(LocationManager.class);
        for (double grau : new double[]{38.5, 38.75}) {
            Location posicao = new Location(LocationManager.GPS_PROVIDER);
            posicao.setLatitude(grau);
            posicao.setLongitude(-grau);
            // Two fixes are simulated: 38.5/-38.5, then 38.75/-38.75.
            shadowOf(gps).simulateLocation(posicao);
        }
        // Idling delivers the queued callbacks. The loop then polls up to 100 × 100 ms, about 10
        // s, for two "Resultado: " entries from the background sends.
        shadowOf(Looper.getMainLooper()).idle();
        for (int espera = 0; espera < 100 && ShadowLog.getLogsForTag("Resultado: ").size() < 2; espera++) Thread.sleep(100);
        List<ShadowLog.LogItem> recebidas = ShadowLog.getLogsForTag("Resultado: ");
        // Each entry must read latitude&longitude&any&aa&aa&Ocorrencia&Viatura, in the same order
        // the fixes were sent.
        assertTrue(recebidas.get(0).msg.matches("38.5&-38.5&.*&aa&aa&OC-7&VT-3"));
        assertTrue(recebidas.get(1).msg.matches("38.75&-38.75&.*&aa&aa&OC-7&VT-3"));

        servico.destroy();
        // After destroy the window list equals the snapshot, so the overlay was removed.
        assertEquals(antes, janelas.getViews());
    }
}
