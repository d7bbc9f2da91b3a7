/*
 * onCreate builds a view intent typed "application/pdf" and hands it to another app, and this
 * activity shows no screen of its own.
 */
package com.ixlalia.viga.view.activities;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

/**
 * Hands the PDF at the "url_pdf" address to the device's PDF viewer and closes.
 */
public class ViewPDFActy extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intViewPDF = new Intent(Intent.ACTION_VIEW);
        intViewPDF.setDataAndType(Uri.parse(getIntent().getStringExtra("url_pdf")), "application/pdf");
        try {
            startActivity(intViewPDF);
        } catch (ActivityNotFoundException ANFEx) {
            // The toast is the only sign of failure, and the activity still finishes below.
            Toast.makeText(this, "No hay una aplicación para ver el PDF.", Toast.LENGTH_LONG).show();
        }
        // Finishing after both outcomes keeps this empty activity off the back stack, whether or
        // not a viewer started.
        finish();
    }
}
