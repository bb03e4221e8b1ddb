/*
 * Collects five text fields for the tracker and keeps them in a one-row SQLite table, so the
 * fields are refilled on the next start. On create the views are bound, the stored row is loaded
 * into them, and the button listeners are set. The start button saves the fields and asks the
 * server whether the licence is valid; if it is, the start button starts the service held in svc.
 * The exit button stops that service and closes the activity. The database handle is opened and
 * closed within each load or save.
 */
package com.belsario.firetracker;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import java.util.ArrayList;

public class MainActivity extends Activity {

    /**
     * CarregaValores and GravarDados each reopen this and close it again, so between those calls
     * it holds a closed handle.
     */
    SQLiteDatabase bancoDados = null; //variavel usada para manipular a base de dados
    Button btIniciar,btSair;
    EditText etCorporacao, etPIN, etUtilizador, etOcorrencia, etViatura;
    Cursor cursor;

    //Intent para iniciar serviço do popup
    Intent svc;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // CarregaValores writes into the EditText fields, so they must be bound first.
        InicializaObjectos();
        CarregaValores();
        Listeners();

        //iniciar popup:
        svc = new Intent(this, OverlayShowingService.class);
    }

    public void CarregaValores() {
        try {
            bancoDados = openOrCreateDatabase("BDFireTracker", Context.MODE_PRIVATE, null); //Abrir conecção

            //Cria as tabelas se não existirem...
            // -Generica: CB;PIN;Utilizador;Ocorrencia;Viatura;
            String sql = "CREATE TABLE IF NOT EXISTS Generica (CB Text, PIN Text, Utilizador Text, Ocorrencia Text, Viatura Text);";
            bancoDados.execSQL(sql);//Executa o comando sql

            //Inseri certos dados se a BD forem criadas de fraiz
            try {
                String[] colunas = new String[]{"CB", "PIN", "Utilizador", "Ocorrencia", "Viatura"};
                cursor = bancoDados.query("Generica", colunas, null, null, null, null, null);
                // An empty table gets one row of empty strings, so the query below finds a row to
                // read and the UPDATE in GravarDados has a row to change.
                if (cursor.getCount() == 0) {
                    sql = "INSERT INTO Generica (CB,PIN,Utilizador,Ocorrencia,Viatura) VALUES ('','','','','')";
                    bancoDados.execSQL(sql);//executa sql
                }
                cursor.close();
            } catch (Exception erro) {
                MostraMensagem("Erro","Ocorreu um erro a criar Tabelas na Base de Dados: " + erro);
            }

            //Pega os valores da BD na tabela generica, para a main activity
            String[] colunas = new String[]{"CB", "PIN", "Utilizador", "Ocorrencia", "Viatura"};
            cursor = bancoDados.query("Generica", colunas, null, null, null, null, null);
            cursor.moveToFirst();//move curso para a primeira linha
            etCorporacao.setText(cursor.getString(cursor.getColumnIndex("CB")));
            etPIN.setText(cursor.getString(cursor.getColumnIndex("PIN")));
            etUtilizador.setText(cursor.getString(cursor.getColumnIndex("Utilizador")));
            etOcorrencia.setText(cursor.getString(cursor.getColumnIndex("Ocorrencia")));
            etViatura.setText(cursor.getString(cursor.getColumnIndex("Viatura")));
            cursor.close();
            FechaBanco();//fecha bd
        } catch (Exception erro) {
            MostraMensagem("Erro","Ocorreu um erro ao consultar a Base de Dados: " + erro);
        }
    }

    public void GravarDados() {
        try {
            bancoDados = openOrCreateDatabase("BDFireTracker", Context.MODE_PRIVATE, null); //Abrir conecção

            //Actualiza os valores da tabela Generica
            String sql = "UPDATE Generica SET CB=?,PIN=?,Utilizador=?,Ocorrencia=?,Viatura=?";
            // With no WHERE clause this rewrites every row; the table holds the single row
            // inserted on the first run. The values are bound as arguments, so quotes typed in the
            // fields need no escaping.
            bancoDados.execSQL(sql, new Object[]{
                    etCorporacao.getText().toString(),
                    etPIN.getText().toString(),
                    etUtilizador.getText().toString(),
                    etOcorrencia.getText().toString(),
                    etViatura.getText().toString()});//Executa o comando sql
            FechaBanco();//fecha bd
        } catch (Exception erro) {
            MostraMensagem("Erro","Ocorreu um erro ao abrir/criar a Base de Dados: " + erro);
        }
    }

    public void InicializaObjectos() {
        etCorporacao = findViewById(R.id.etCorporacao);
        etPIN = findViewById(R.id.etPIN);
        etUtilizador = findViewById(R.id.etUtilizador);
        etOcorrencia = findViewById(R.id.etOcorrencia);
        etViatura = findViewById(R.id.etViatura);
        btIniciar = findViewById(R.id.btIniciar);
        btSair = findViewById(R.id.btSair);
    }

    public void Listeners() {
        btIniciar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // TestaValores names the first empty field, and the save and licence check run
                // only when it reports none.
                if (TestaValores() == "0") { //Testa campos vazios
                    GravarDados();
                    TestaLicenca();
                } else {
                    // TestaValores is called again here to put the missing field's name in the
                    // message.
                    MostraMensagem("Campo em Falta","Tem de preencher o campo: " + TestaValores());
                }
            }
        });

        btSair.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // stopService has no effect if the service is not running.
                stopService(svc);
                finish();
            }
        });
    }

    //Teste se licença é valida
    private void TestaLicenca() {
        Boolean Resultado = false;
        // The Corporacao and PIN text go into the path as typed, joined by &.
        try {
            //URL com o pedido
            String url = "http://www.tracker-server.example/firetracker/licenca/" + etCorporacao.getText() + "&" + etPIN.getText();

            //Envia o pedido pela class TestaLic e espera pela resposta
            ArrayList<String> passing = new ArrayList<>();//Array usado para envio do URL
            passing.add(url);
            AsyncTask<ArrayList<String>, Void, Boolean> mAsync = new TestaLic().execute(passing);
            // get blocks the calling thread until TestaLic finishes and hands back its Boolean; a
            // failure in the task or an interruption is caught below and shown in a dialog.
            Resultado = mAsync.get();

            //Mostrar mensagem sobre estado da Licença
            if (Resultado){
                // Only a true result starts the service.
                Toast.makeText(this, "Licenca Valida.", Toast.LENGTH_SHORT).show();
                //iniciar popup:
                startService(svc);
            }else{
                MostraMensagem("ERRO","A sua licenca e invalida.\nPara usar o programa o seu CB tem de possuir o software.");
            }
        }catch (Exception e){
            MostraMensagem("ERRO","Occoreu o seguinte erro: " + e.toString());
        }
    }

    //Verifica os campos e retorna se algum estiver vazio ou não
    private String TestaValores() {
        // Fields are checked in screen order, and the first empty one is named. For example, with
        // Corporacao filled and PIN empty it returns PIN, even if later fields are also empty. The
        // string 0 means all five have text.
        return (etCorporacao.length() < 1) ? "Corporacao" : (etPIN.length() < 1) ? "PIN" : (etUtilizador.length() < 1) ? "Utilizador" : (etOcorrencia.length() < 1) ? "Ocorrencia" : (etViatura.length() < 1) ? "Viatura" : "0";
    }

    /**
     * bancoDados starts as null, so a call before any openOrCreateDatabase throws; that exception
     * is only shown in a dialog.
     */
    public void FechaBanco() {
        try {
            bancoDados.close();
        } catch (Exception erro) {
            MostraMensagem("Erro","Ocorreu um erro ao fechar a BD: " + erro);
        }
    }

    /**
     * Builds a dialog whose single OK button only dismisses it; all error reports in this activity
     * go through here.
     */
    public void MostraMensagem(String Titulo, String Mensagem) {
        AlertDialog.Builder msg = new AlertDialog.Builder(this);
        msg.setTitle(Titulo);
        msg.setMessage(Mensagem);
        msg.setNeutralButton("OK", null);
        msg.show();
    }

    public void showToast(final String toast)
    {
        // A Toast must be shown on the UI thread, so posting through runOnUiThread lets showToast
        // be called from a background thread.
        runOnUiThread(new Runnable() {
            public void run()
            {
                Toast.makeText(MainActivity.this, toast, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
