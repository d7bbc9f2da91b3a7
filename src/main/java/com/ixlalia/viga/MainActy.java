/*
 * Builds the app's main screen: a toolbar, a navigation drawer whose list is filled from
 * Utils.GetMainMenuItems through MainMenuAdapter, and an options menu with an add-offer action.
 * onCreate wires the toolbar, the drawer toggle and the list, then asks the adapter to select the
 * entry named by the "ShowOption" extra, or entry 2 when there is none. The options menu arrives
 * later in onCreateOptionsMenu, which stores it in mMenu and applies SelectMenuView to the same
 * extra. The show and hide helpers depend on that call having run first.
 */
package com.ixlalia.viga;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import com.ixlalia.viga.controller.MainMenuAdapter;
import com.ixlalia.viga.model.MainMenuItem;
import com.ixlalia.viga.utils.Utils;
import com.ixlalia.viga.view.activities.AddOfferActy;

import java.util.List;

public class MainActy extends AppCompatActivity {

    private Toolbar mToolbar;
    private DrawerLayout mDrawerLayout;
    private ActionBarDrawerToggle mABDToogle;
    private Menu mMenu;

    private ListView lsVMainMenu;
    private MainMenuAdapter mMnAdapter;
    private List<MainMenuItem> lsMnMenuItems;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_acty);

        mToolbar = findViewById(R.id.mToolbar);
        setSupportActionBar(mToolbar);

        mDrawerLayout = findViewById(R.id.mDrawerLayout);

        // The toggle links the drawer to the toolbar's navigation button. The two string resources
        // describe the open and closed states for accessibility.
        mABDToogle = new ActionBarDrawerToggle(MainActy.this,
                                               mDrawerLayout,
                                               mToolbar,
                                               R.string.navigation_drawer_open,
                                               R.string.navigation_drawer_close);

        mDrawerLayout.setDrawerListener(mABDToogle);
        // With a transparent scrim, the content behind an open drawer is not dimmed.
        mDrawerLayout.setScrimColor(Color.TRANSPARENT);

        // Makes the toggle's indicator match the drawer's current open or closed state.
        mABDToogle.syncState();

       lsVMainMenu     = findViewById(R.id.lsVMainMenu);

       // The header is inflated without a parent and added before setAdapter, so the list shows it
       // above the adapter's rows.
       View cHeaderView = LayoutInflater.from(MainActy.this).inflate(R.layout.nav_header_main_acty,null,false);
       lsVMainMenu.addHeaderView(cHeaderView);

       lsMnMenuItems    = Utils.GetMainMenuItems(MainActy.this);
       mMnAdapter       = new MainMenuAdapter(MainActy.this,
                                              getFragmentManager(),
                                              lsMnMenuItems,
                                              mDrawerLayout);

       lsVMainMenu.setAdapter(mMnAdapter);

       Intent intData = getIntent();
       if(intData != null && intData.hasExtra("ShowOption")){

          // Positions passed straight to mMnAdapter don't count the list header. For example,
          // ShowOption 4 selects adapter item 4, and a missing extra value falls back to 2.
          mMnAdapter.SelectMenuItem((MainMenuItem)mMnAdapter.getItem(intData.getIntExtra("ShowOption",2)));
       }
       else{

          mMnAdapter.SelectMenuItem((MainMenuItem)mMnAdapter.getItem(2));
       }
    }

    @Override
    public void onBackPressed(){

       // Back first closes an open drawer. On the "Buscar" title it leaves the activity. From any
       // other entry it returns to entry 2 instead of exiting.
       if(mDrawerLayout.isDrawerOpen(GravityCompat.START)){

          mDrawerLayout.closeDrawer(GravityCompat.START);
       }
       else{

          if(getTitle().equals("Buscar")){

             super.onBackPressed();
          }
          else{

             // Resets both the drawer selection and the toolbar actions, since SelectMenuView(2)
             // hides the add-offer action.
             mMnAdapter.SelectMenuItem((MainMenuItem)mMnAdapter.getItem(2));
             SelectMenuView(2);
          }
       }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        mMenu = menu;
        // mMenu must be kept here because hideOptionItem and showOptionItem reach items through
        // it, and so can only be called after this method runs.
        getMenuInflater().inflate(R.menu.main_acty, mMenu);
        // Reads the extra with the same default as onCreate, so the add-offer action matches the
        // entry selected there.
        SelectMenuView(getIntent().getIntExtra("ShowOption", 2));
        return true;
    }

    /**
     * This method is used to hide a menu item.
     *
     * @param idMenuItem ID of menu item to hide.
     */
    public void hideOptionItem(int idMenuItem){

        mMenu.findItem(idMenuItem).setVisible(false);
    }

    /**
     * This method is used to show a menu item.
     *
     * @param idMenuItem ID of menu item to show.
     */
    public void showOptionItem(int idMenuItem){

        mMenu.findItem(idMenuItem).setVisible(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean bReturn = true;

        // Handle item selection
        if (item.getItemId() == R.id.action_add_offer) {

           Intent intAddOffer = new Intent(MainActy.this, AddOfferActy.class);

           // Finishing right after starting AddOfferActy takes the main screen off the back stack.
           startActivity(intAddOffer);

           MainActy.this.finish();
        }
        else{

          // Other items go to the framework's default handling, and its result is returned.
          bReturn = super.onOptionsItemSelected(item);
        }

        return bReturn;
    }

    /**
     * Shows the add-offer action only on the Offers entry (adapter item 4).
     */
    public void SelectMenuView(int idMenuItem){

        if (idMenuItem == 4)
            showOptionItem(R.id.action_add_offer);
        else
            hideOptionItem(R.id.action_add_offer);

    }
}
