/*
 * Payment-amount screen started for a result. The user types an amount into l_summa, and the start
 * button returns it to the caller as the string extra my_summa with RESULT_OK. The exit button
 * finishes without setting a result, so the caller receives RESULT_CANCELED.
 */
package sss.taxi.client;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

public class Oplata extends Activity
{

    public static Button b_oplata_exit;
    public static Button b_oplata_start;

    public static EditText l_summa;

    /**
     * Shows msg rendered as HTML in a dialog with a centred message, and tapping outside the
     * dialog does not close it.
     */
    public void show_msg(String caption, String msg)
    {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);

        alertDialog.setTitle(caption);
        alertDialog.setMessage(Html.fromHtml(msg));

        alertDialog.setPositiveButton("OK", null);
        AlertDialog dialog = alertDialog.show();
        dialog.setCanceledOnTouchOutside(false);

        TextView tv = (TextView) dialog.findViewById(android.R.id.message);
        tv.setGravity(Gravity.CENTER);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        if(MainActivity.my_portrait) try {
            setRequestedOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } catch (Exception ignored) {}

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_oplata);
        setTitle("   Оплата");

        b_oplata_exit = (Button) findViewById(R.id.b_oplata_exit);
        b_oplata_start = (Button) findViewById(R.id.b_oplata_start);

        l_summa = (EditText)findViewById(R.id.l_summa);
    }

    public void b_oplata_exit_click(View view)
    {
        finish();
    }

    public void b_oplata_start_click(View view)
    {
        // Only emptiness is checked, so any non-empty text, including spaces or letters, is
        // returned as typed without parsing.
        if(l_summa.getText().toString().length()>0)
        {
            Intent intent = new Intent();
            intent.putExtra("my_summa",l_summa.getText().toString());
            setResult(RESULT_OK, intent);
            finish();
        } else {
            show_msg("Внимание","Введите сумму оплаты");
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_oplata, menu);
        return true;
    }
}
