package hai.SnapLink.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import hai.SnapLink.Controller.Auxiliary;
import hai.SnapLink.Controller.Enums.enuObjectType;
import hai.SnapLink.Controller.HAIObject;
import hai.SnapLink.Controller.Thermostat;

/**
 * Main class which acts as a list for thermostat/humidity objects, from which
 * the user can choose an object to view the details and control functions for 
 * the object.
 */
public class TempsListActivity extends ObjectsActivity {

    Intent cIntent;
    private int lastThermostat;
    public static HAIObject SelectedItem;


    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        // One intent is reused for every click. The chosen object is passed through the static
        // SelectedItem, not through extras.
        cIntent = new Intent(this, TempDetailsActivity.class);
    }


    @Override
    public void onResume()
    {
        super.onResume();
        // populate runs before the status request, so lastThermostat is known when replies arrive.
        populate();
        // A sweep runs from the first object each time the screen asks for it
        C.resetLastRetrieved();
        if (lastThermostat == 0)
            C.getAuxiliaryStatus();
        else
            C.getThermostatStatus();
    }



    // Add objects to the master list
    private void populate() {


        // Cleared first so repeated resumes do not list the same objects twice.
        Adapter.clear();


        lastThermostat = 0;
        // Indices run from 1 to the count inclusive. Thermostats are listed before auxiliaries.
        for(int i=1; i <= C.baseObjectCount(enuObjectType.Thermostat); i++){
            Thermostat T = (Thermostat)C.baseObjectAtIndex(enuObjectType.Thermostat, i);
            if (T.IsNamed) {
                Adapter.add(T);
                // Ends as the number of the last named thermostat in index order. It stays 0 if
                // none is named.
                lastThermostat = T.Number;
            }
        }

        for(int i=1; i <= C.baseObjectCount(enuObjectType.Auxiliary); i++){
            Auxiliary A =(Auxiliary)C.baseObjectAtIndex(enuObjectType.Auxiliary, i);
            if (A.IsNamed) {
                Adapter.add(A);
            }
        }

        Adapter.notifyDataSetChanged();
    }


    // When the user clicks an item on the list, start the details activity and display 
    // relevant information.
    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // Must be set before startActivity, because TempDetailsActivity.onCreate reads it.
        SelectedItem = (HAIObject) l.getItemAtPosition(position);
        startActivity(cIntent);

    }

    @Override
    public void ObjectReceived(final HAIObject O, int Number, Boolean Update) {
        runOnUiThread(new UpdateList(O, Update) {
        });
        // Once the last named thermostat has been received, request the
        // auxiliary status as well
        if (O.ObjectType == enuObjectType.Thermostat && O.Number == lastThermostat)
            C.getAuxiliaryStatus();
    }


    /**
     * When Update is false the object is new and is added if it is a thermostat or auxiliary,
     * without the IsNamed check that populate applies. When Update is true it is already listed,
     * so only a redraw is done.
     */
    private class UpdateList implements Runnable {

        private HAIObject Object;
        private Boolean Update;

        public UpdateList(HAIObject O, Boolean U) {
            Object = O;
            Update = U;
        }

        @Override
        public void run() {
            if (!Update) {
                if (Object.ObjectType == enuObjectType.Thermostat
                        || Object.ObjectType == enuObjectType.Auxiliary) {
                    Adapter.add(Object);
                    Adapter.notifyDataSetChanged();
                }
            } else {
                Adapter.notifyDataSetChanged();
            }
        }

    }

}
