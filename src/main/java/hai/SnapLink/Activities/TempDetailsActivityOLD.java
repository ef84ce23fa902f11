/*
 * Shows the live readings and settings of one temperature object picked in TempsListActivity,
 * either a thermostat or an auxiliary sensor, as a list of name and value rows, and lets the user
 * change thermostat settings through single-choice dialogs. onCreate builds one TempDetail row per
 * property the object supports and registers the activity as the controller's object listener.
 * ObjectReceived then redraws the list on the UI thread, and each row reads its value from the
 * shared object as it is drawn. Tapping a row opens a dialog built by CreateDialog, which keeps
 * the highlighted choice in SelectedIndex; the Ok handler turns that index into a command value
 * and sends it over the controller connection with the object's number. The object is held in the
 * static SelectedItem copied from TempsListActivity, so that must be set before this activity
 * starts.
 */
package hai.SnapLink.Activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import hai.SnapLink.Controller.Auxiliary;
import hai.SnapLink.Controller.Controller;
import hai.SnapLink.Controller.Enums.enuCommand;
import hai.SnapLink.Controller.Enums.enuObjectType;
import hai.SnapLink.Controller.Enums.enuTempFormat;
import hai.SnapLink.Controller.Enums.enuThermostatFan;
import hai.SnapLink.Controller.Enums.enuThermostatHold;
import hai.SnapLink.Controller.Enums.enuThermostatMode;
import hai.SnapLink.Controller.Enums.enuThermostatType;
import hai.SnapLink.Controller.HAIObject;
import hai.SnapLink.Controller.ObjectListener;
import hai.SnapLink.Controller.Strings;
import hai.SnapLink.Controller.Thermostat;
import hai.SnapLink.EListActivity;
import hai.SnapLink.MainMenuActivity;
import hai.SnapLink.R;
import hai.SnapLink.Utilities;

import java.util.ArrayList;

public class TempDetailsActivityOLD extends EListActivity  implements ObjectListener {
	
	/**
	 * Mode choices per thermostat type; ShowModeAlert picks an array by type, and its Ok handler
	 * maps each index back to a mode, so the order here must match both, e.g. index 2 of
	 * modesHeatCool is Heat.
	 */
	public static final CharSequence[] modesAll = {Strings.getS(R.string.Off),Strings.getS(R.string.Auto),Strings.getS(R.string.Cool),Strings.getS(R.string.Heat)};
	public static final CharSequence[] modesCool = {Strings.getS(R.string.Off),Strings.getS(R.string.Cool)};
	public static final CharSequence[] modesHeatCool = {Strings.getS(R.string.Off),Strings.getS(R.string.Cool),Strings.getS(R.string.Heat)};
	public static final CharSequence[] modesHeat = {Strings.getS(R.string.Off),Strings.getS(R.string.Heat)};

	/**
	 * The index of each entry is also the Fan command value ShowFanAlert sends: 0 for Auto, 1 for
	 * On, 2 for Cycle.
	 */
	public static final CharSequence[] Fan = {Strings.getS(R.string.Auto),Strings.getS(R.string.On),Strings.getS(R.string.Cycle)};
	public static final CharSequence[] Hold = {Strings.getS(R.string.Off),Strings.getS(R.string.On)};
	
	/**
	 * Fahrenheit setpoint choices, where index i stands for 50 + i degrees, giving 50 entries from
	 * 50F to 99F.
	 */
	public static final CharSequence[] SetF = {"50F","51F","52F","53F","54F","55F","56F","57F","58F","59F",
																							"60F","61F","62F","63F","64F","65F","66F","67F","68F","69F",
																							"70F","71F","72F","73F","74F","75F","76F","77F","78F","79F",
																							"80F","81F",	"82F","83F","84F","85F","86F","87F","88F","89F",
																							"90F","91F","92F","93F","94F","95F","96F","97F","98F","99F"}; 
	
	/**
	 * Celsius setpoint choices, where index i stands for 10 + i * 0.5 degrees, e.g. index 23 is
	 * 21.5C; 50 entries end at 34.5C.
	 */
	public static final CharSequence[] SetC = {"10C","10.5C","11C","11.5C","12C","12.5C","13C","13.5C","14C","14.5C",
																							"15C","15.5C","16C","16.5C","17C","17.5C","18C","18.5C","19C","19.5C",
																							"20C","20.5C","21C","21.5C","22C","22.5C","23C","23.5C","24C","24.5C",
																							"25C","25.5C","26C","26.5C","27C","27.5C","28C","28.5C","29C","29.5C",
																							"30C","30.5C","31C","31.5C","32C","32.5C","33C","33.5C","34C","34.5C"};
	
	// Entry at index i stands for a humidity of i + 20 percent
	public static final CharSequence[] SetH = {"20%","21%","22%","23%","24%","25%","26%","27%","28%","29%",
																							"30%","31%","32%","33%","34%","35%","36%","37%","38%","39%",
																							"40%","41%","42%","43%","44%","45%","46%","47%","48%","49%",
																							"50%","51%","52%","53%","54%","55%","56%","57%","58%","59%",
																							"60%","61%","62%","63%","64%","65%","66%","67%","68%","69%",
																							"70%","71%","72%","73%","74%","75%","76%","77%","78%","79%",
																							"80%","81%","82%","83%","84%","85%","86%","87%","88%","89%"};
	
	/**
	 * Property shown by one row; each code equals the constant's ordinal, 0 to 9.
	 */
	enum enuTempProperty
	{
		Invalid(0),
		Mode(1),
		High(2),
		Low(3),
		Fan(4),
		Hold(5),
		Humidity(6),
		Humidify(7),
		DeHumidify(8),
		Temp(9);

		private int Type;
		private enuTempProperty(int _Type){Type = _Type;}
		public int getCode(){ return Type;}
		/**
		 * Scans the constants for the one whose code equals i; because codes match ordinals, codes
		 * 0 to 9 give the same constant as values()[i].
		 */
		public static enuTempProperty lookup(int i)
		{
      for (enuTempProperty e : enuTempProperty.values()) 
      if (e.getCode()==i)
      	return e;
      
  	return enuTempProperty.values()[i];			
		}
	}
	
	/**
	 * One list row, naming a property of either a thermostat or an auxiliary object; each
	 * constructor sets exactly one of the two references. The row reads the object's fields each
	 * time it is drawn, so changes to the shared object appear after notifyDataSetChanged.
	 */
	class TempDetail
	{
		public Thermostat Thermostat = null;
		public Auxiliary Auxiliary = null;
		public enuTempProperty Property = enuTempProperty.Invalid;
		
		public TempDetail(Auxiliary A, enuTempProperty P)
		{
			this.Auxiliary = A;
			this.Property = P;
		}
		public TempDetail(Thermostat T, enuTempProperty P)
		{
			this.Thermostat = T;
			this.Property = P;
		}
		
		public boolean isEditable()
		{
			return this.Property != enuTempProperty.Temp;
		}
		/**
		 * High and Low are labelled as cool and heat setpoints for a thermostat, but as high and
		 * low limits for an auxiliary; Invalid falls through to the empty string.
		 */
		public String getName()
		{
	  	String s="";
	  	switch (this.Property)
	  	{
	  		case Mode: return Strings.getS(R.string.ThermostatMode);
	  		case High: return (this.Thermostat != null) ? Strings.getS(R.string.ThermostatCool): Strings.getS(R.string.AuxiliaryHigh); 
	  		case Low: return (this.Thermostat != null) ? Strings.getS(R.string.ThermostatHeat): Strings.getS(R.string.AuxiliaryLow); 
	  		case Fan: return Strings.getS(R.string.ThermostatFan);
	  		case Hold: return Strings.getS(R.string.ThermostatHold);
	  		case Humidity: return Strings.getS(R.string.ThermostatHumidity);
	  		case Humidify: return Strings.getS(R.string.ThermostatHumidify);
	  		case DeHumidify: return Strings.getS(R.string.ThermostatDeHumidify);
	  		case Temp: return Strings.getS(R.string.ThermostatTemp);
	  	}
	  	
			return s;
			
		}
		/**
		 * Thermostat temperatures are formatted with Strings.getTemp, while auxiliary values are
		 * decoded with DecodeOmniTemp. An auxiliary row only has High, Low and Temp values; any
		 * other property, or a row with neither object, returns the empty string.
		 */
		public String getProperty()
		{
	  	String s="";
	  	if (this.Thermostat != null)
			{
		  	switch (this.Property)
		  	{
		  		case Mode: return  Strings.getThermostatModeText(this.Thermostat.Mode);
		  		case High: return  Strings.getTemp(this.Thermostat.CoolSetpoint); 
		  		case Low: return  Strings.getTemp(this.Thermostat.HeatSetpoint); 
		  		case Fan: return Strings.getThermostatFanText(this.Thermostat.FanMode);
		  		case Hold: return Strings.getThermostatHoldText(this.Thermostat.Hold);
		  		case Humidity: return Strings.getHumidity(this.Thermostat.Humidity);
		  		case Humidify: return Strings.getHumidity(this.Thermostat.Humidify);
		  		case DeHumidify: return Strings.getHumidity(this.Thermostat.Dehumidify);
		  		case Temp: return Strings.getTemp(this.Thermostat.CurrentTemp); 
		  	}
			}
	  	else if (this.Auxiliary != null)
			{
	  		switch (this.Property)
	  		{
		  		case High: return  Strings.DecodeOmniTemp(this.Auxiliary.High); 
		  		case Low: return  Strings.DecodeOmniTemp(this.Auxiliary.Low);  
		  		case Temp: return Strings.DecodeOmniTemp(this.Auxiliary.CurrentTemp); 
	  		}
			}
	  	
			return s;
		}
	}

  /**
   * Controller taken from MainMenuActivity; its TempFormat picks the setpoint scale and its
   * Connection carries every command.
   */
  public Controller C;
  
  /**
   * Backing list of Adapter; rows are added through Adapter.add, which puts them in this same
   * list.
   */
  public ArrayList<TempDetail> Items;
  public ArrayAdapter<TempDetail> Adapter;
  
	
	/**
	 * Static copy of TempsListActivity.SelectedItem, read by every dialog and its Ok handler.
	 */
	public static HAIObject SelectedItem;

	
	/**
	 * Posted by ObjectReceived to refresh all rows on the UI thread; rows read live fields, so no
	 * data has to be copied in.
	 */
	private class UpdateList implements Runnable
	{
		private HAIObject Object;
		public UpdateList(HAIObject O)
		{
			this.Object = O;
		}
	  public void run() 
		{ 	
				TempDetailsActivityOLD.this.Adapter.notifyDataSetChanged();  
	  }
	}
	    
  @Override
  public void onCreate(Bundle savedInstanceState) 
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.mainmenu);

    // Must be set before the listener registration at the end of onCreate and before any dialog
    // sends a command.
    this.C=MainMenuActivity.ControllerList.CC;

  	this.Items = new ArrayList<TempDetail>();
  	this.Adapter = new MenuAdapter(this, R.layout.mainmenurow, this.Items);
  	setListAdapter(this.Adapter);
  	
  	// Uses the object picked in the previous list, so TempsListActivity.SelectedItem must not be
  	// null here.
  	this.setTitle(TempsListActivity.SelectedItem.getName());
  	
  	TempDetailsActivityOLD.SelectedItem = TempsListActivity.SelectedItem;
  	
  	// An auxiliary object gets three rows: current temperature, high and low.
  	if (TempsListActivity.SelectedItem.ObjectType==enuObjectType.Auxiliary)
  	{
    	this.Adapter.add(new TempDetail((Auxiliary)TempsListActivity.SelectedItem, enuTempProperty.Temp));
    	this.Adapter.add(new TempDetail((Auxiliary)TempsListActivity.SelectedItem, enuTempProperty.High));
    	this.Adapter.add(new TempDetail((Auxiliary)TempsListActivity.SelectedItem, enuTempProperty.Low));
  	}
  	else
  	{
  		// Reads the static copy set just above, which is the same object as
  		// TempsListActivity.SelectedItem.
  		Thermostat T = ((Thermostat)SelectedItem);
    	this.Adapter.add(new TempDetail((Thermostat)TempsListActivity.SelectedItem, enuTempProperty.Temp));
    	this.Adapter.add(new TempDetail((Thermostat)TempsListActivity.SelectedItem, enuTempProperty.Mode));
    	// The cool setpoint row appears for every type but heat-only and the heat row for every
    	// type but cool-only, so a HeatCool thermostat gets both.
    	if (T.Type != enuThermostatType.Heat)
    		this.Adapter.add(new TempDetail((Thermostat)TempsListActivity.SelectedItem, enuTempProperty.High));
    	if (T.Type != enuThermostatType.Cool)
    		this.Adapter.add(new TempDetail((Thermostat)TempsListActivity.SelectedItem, enuTempProperty.Low));
    	this.Adapter.add(new TempDetail((Thermostat)TempsListActivity.SelectedItem, enuTempProperty.Fan));
    	this.Adapter.add(new TempDetail((Thermostat)TempsListActivity.SelectedItem, enuTempProperty.Hold));
    	// Humidity rows are added only if the thermostat reports a non-zero humidity when the
    	// screen is created; a later reading does not add them.
    	if (((Thermostat)TempDetailsActivityOLD.SelectedItem).Humidity != 0)
    	{
      	this.Adapter.add(new TempDetail((Thermostat)TempsListActivity.SelectedItem, enuTempProperty.Humidity));
      	this.Adapter.add(new TempDetail((Thermostat)TempsListActivity.SelectedItem, enuTempProperty.Humidify));
      	this.Adapter.add(new TempDetail((Thermostat)TempsListActivity.SelectedItem, enuTempProperty.DeHumidify));
    	}
  	}
    	
  	this.Adapter.notifyDataSetChanged();

  	// Makes ObjectReceived get controller updates; onResume registers again so the activity is the
  	// listener once more after returning to it.
  	this.C.setListener(this);
  	}
    
  
  @Override
  public void onResume()
  {
      super.onResume();
      this.C.setListener(this);
  }


  /**
   * Adapter that inflates tempdetailsrow views and fills them with each row's label and value.
   */
  private class MenuAdapter extends ArrayAdapter<TempDetail> {

    private ArrayList<TempDetail> items;

    public MenuAdapter(Context context, int textViewResourceId, ArrayList<TempDetail> items) {
            super(context, textViewResourceId, items);
            this.items = items;
    }
    
    public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;
            // A view tagged as the temperature row has enlarged bold text, so it is not recycled
            // for other rows; a fresh view is inflated instead.
            if (v == null || v.getTag() != null) {
                LayoutInflater vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = vi.inflate(R.layout.tempdetailsrow, null);
            }
            TempDetail D = items.get(position);
            if (D != null) {
	            TextView tt = (TextView) v.findViewById(R.id.toptext);
	            if (tt != null) {
		              tt.setText(D.getName());
		              // The current temperature row gets 20-size bold text on both its label and
		              // its value.
		              if (D.Property == enuTempProperty.Temp)
		              {
		              tt.setTextSize(20);
		              tt.setTypeface(tt.getTypeface(), Typeface.BOLD);
		              }
		             }
	            TextView ts = (TextView) v.findViewById(R.id.TextStatus);
	            if (ts != null) {
		              ts.setText(D.getProperty());
		              }
  								if ((D.Property == enuTempProperty.Temp))
  								{
  	  							ts.setTextSize(20);
  	  							ts.setTypeface(tt.getTypeface(), Typeface.BOLD);
  	  							// The tag marks this view as restyled so the recycling check in
  	  							// getView inflates a new one rather than reuse it.
  	  							v.setTag(enuTempProperty.Temp);
  								}
            }
            return v;
    }
  }
  
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
	  // Temp and Humidity rows have no branch below, so tapping them opens no dialog.
	  TempDetail D = (TempDetail)l.getItemAtPosition(position);
	    
	  if (D.Property == enuTempProperty.Mode)
    	ShowModeAlert();
	  else if (D.Property == enuTempProperty.High)
	  	ShowSetPointAlert(true);
	  else if (D.Property == enuTempProperty.Low)
	  	ShowSetPointAlert(false);
	  else if (D.Property == enuTempProperty.Fan)
	  	ShowFanAlert();
	  else if (D.Property == enuTempProperty.Hold)
	  	ShowHoldAlert();
	  else if (D.Property == enuTempProperty.DeHumidify)
	  	ShowHumidityAlert(false);
	  else if (D.Property == enuTempProperty.Humidify)
	  	ShowHumidityAlert(true);
	}
  
	
	/**
	 * Offers only the modes the thermostat type supports and preselects the current mode; si stays
	 * 0 (Off) when the current mode is not in the list, e.g. a Cool-type thermostat reporting
	 * Heat.
	 */
	private void ShowModeAlert()
  {

	  CharSequence[] items = null;
	  int si = 0;
		Thermostat T = (Thermostat)TempDetailsActivityOLD.SelectedItem;
   	if (((Thermostat)TempDetailsActivityOLD.SelectedItem).Type == enuThermostatType.AutoHeatCool)
   	{
   		items = modesAll;
   		if (T.Mode == enuThermostatMode.Off)
    		si=0;
    	else if (T.Mode == enuThermostatMode.Auto)
    		si=1;
    	else if (T.Mode == enuThermostatMode.Cool)
    		si=2;
    	else if (T.Mode == enuThermostatMode.Heat)
    		si=3;
   	}
   	else if (((Thermostat)TempDetailsActivityOLD.SelectedItem).Type == enuThermostatType.Cool)
   	{
   		items = modesCool;
     	if (T.Mode == enuThermostatMode.Off)
    		si=0;
     	else if (T.Mode == enuThermostatMode.Cool)
    		si=1;
   	}
   	else if (((Thermostat)TempDetailsActivityOLD.SelectedItem).Type == enuThermostatType.HeatCool)
   	{
   		items = modesHeatCool;
     	if (T.Mode == enuThermostatMode.Off)
    		si=0;
     	else if (T.Mode == enuThermostatMode.Cool)
    		si=1;
     	else if (T.Mode == enuThermostatMode.Heat)
    		si=2;
   	}
   	else if (((Thermostat)TempDetailsActivityOLD.SelectedItem).Type == enuThermostatType.Heat)
   	{
   		items = modesHeat;
     	if (T.Mode == enuThermostatMode.Off)
    		si=0;
     	else if (T.Mode == enuThermostatMode.Heat)
    		si=1;
   	}
   	
   	// Types other than the four checked leave items null, and then no dialog is shown.
   	if (items != null)
   	{
	  	AlertDialog Alert = this.CreateDialog(TempDetailsActivityOLD.SelectedItem.getName(), items, si, 
	  						new DialogInterface.OnClickListener() {
	          public void onClick(DialogInterface dialog, int whichButton) {
	          	// The type is checked again when Ok is pressed; command stays -1 and nothing is
	          	// sent if the index maps to no mode.
	          	int command = -1;
	          	if (((Thermostat)TempDetailsActivityOLD.SelectedItem).Type == enuThermostatType.AutoHeatCool)
	          	{
		        		if (TempDetailsActivityOLD.this.SelectedIndex == 0)
		        			command = enuThermostatMode.Off.getCode();
		        		else if (TempDetailsActivityOLD.this.SelectedIndex == 1)
		        			command = enuThermostatMode.Auto.getCode(); 
		        		else if (TempDetailsActivityOLD.this.SelectedIndex == 2)
		        			command = enuThermostatMode.Cool.getCode(); 
		        		else if (TempDetailsActivityOLD.this.SelectedIndex == 3)
		        			command = enuThermostatMode.Heat.getCode(); 
	          	}
	        		else if (((Thermostat)TempDetailsActivityOLD.SelectedItem).Type == enuThermostatType.Cool)
	          	{
		        		if (TempDetailsActivityOLD.this.SelectedIndex == 0)
		        			command = enuThermostatMode.Off.getCode();
		        		else if (TempDetailsActivityOLD.this.SelectedIndex == 1)
		        			command = enuThermostatMode.Cool.getCode();
	          	} 
	        		else if (((Thermostat)TempDetailsActivityOLD.SelectedItem).Type == enuThermostatType.Heat)
	          	{
		        		if (TempDetailsActivityOLD.this.SelectedIndex == 0)
		        			command = enuThermostatMode.Off.getCode();
		        		else if (TempDetailsActivityOLD.this.SelectedIndex == 1)
		        			command = enuThermostatMode.Heat.getCode();
	          	} 
	        		else if (((Thermostat)TempDetailsActivityOLD.SelectedItem).Type == enuThermostatType.HeatCool)
	          	{
		        		if (TempDetailsActivityOLD.this.SelectedIndex == 0)
		        			command = enuThermostatMode.Off.getCode();
		        		else if (TempDetailsActivityOLD.this.SelectedIndex == 1)
		        			command = enuThermostatMode.Cool.getCode(); 
		        		else if (TempDetailsActivityOLD.this.SelectedIndex == 2)
		        			command = enuThermostatMode.Heat.getCode();
	          	}
	        		
	        		if (command > -1)
	        			TempDetailsActivityOLD.this.C.Connection.Command(null,enuCommand.Mode,command, TempDetailsActivityOLD.SelectedItem.Number);
	        	}
	        });
  		Alert.show();
   	}
  	
  }
  /**
   * cool true edits the cool (High) setpoint and false the heat (Low) setpoint; only thermostats
   * get a preselected entry, so other objects open at index 0.
   */
  private void ShowSetPointAlert(final boolean cool)
  {
  	final CharSequence[] items = (this.C.TempFormat == enuTempFormat.C)? SetC: SetF;
  	int si = 0;
  	
  	if (SelectedItem.ObjectType == enuObjectType.Thermostat)
  	{
  		Thermostat t = (Thermostat)SelectedItem;
  		// Converts the raw setpoint to the display scale named by TempFormat before it is mapped
  		// to a list index.
  		double temp = (cool) ? Utilities.EncodeFromOmniTemp(C.TempFormat, t.CoolSetpoint): Utilities.EncodeFromOmniTemp(C.TempFormat, t.HeatSetpoint); 
  		// Map the setpoint to its position in SetF (1 degree steps from 50) or SetC (0.5 degree steps from 10)
  		if (this.C.TempFormat == enuTempFormat.F)
  			si = (int)(temp-50);
  		else
  			si = (int)((temp-10) / (0.5));
  	}
  	
  	AlertDialog Alert = this.CreateDialog(TempDetailsActivityOLD.SelectedItem.getName(), items, si, 
  									new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int whichButton) {
        		// Reverses the index mapping, e.g. Fahrenheit index 22 gives 72 and Celsius index
        		// 23 gives 21.5, then EncodeToOmniTemp turns it into the raw value sent to the
        		// controller.
        		double F;
        		if (TempDetailsActivityOLD.this.C.TempFormat == enuTempFormat.F)
        			F = TempDetailsActivityOLD.this.SelectedIndex + 50;
        		else
        			F = 10 + ((double)TempDetailsActivityOLD.this.SelectedIndex * 0.5);
						int settemp = Utilities.EncodeToOmniTemp(TempDetailsActivityOLD.this.C.TempFormat, F);
	        	// The cool setpoint is sent as SetHightSetPt and the heat setpoint as SetLowSetPt,
	        	// both addressed by the object's number.
	        	if (cool)
	        		TempDetailsActivityOLD.this.C.Connection.Command(null, enuCommand.SetHightSetPt, settemp, TempDetailsActivityOLD.SelectedItem.Number);
	        	else	        		
						TempDetailsActivityOLD.this.C.Connection.Command(null, enuCommand.SetLowSetPt, settemp, TempDetailsActivityOLD.SelectedItem.Number);
       	}
      });
		Alert.show();
  }
  
  /**
   * humidify true edits the humidify setpoint and false the dehumidify setpoint, using the SetH
   * percentages.
   */
  private void ShowHumidityAlert(final boolean humidify)
  {
  	final CharSequence[] items = SetH;
  	int si = 0;
  	
  	if (SelectedItem.ObjectType == enuObjectType.Thermostat)
  	{
  		final Thermostat t = (Thermostat)SelectedItem;
  		// Humidity setpoints use the Fahrenheit encoding of the Omni temperature scale
  		double temp = (humidify) ? Utilities.EncodeFromOmniTemp(enuTempFormat.F, t.Humidify): Utilities.EncodeFromOmniTemp(enuTempFormat.F, t.Dehumidify);  
  		// SetH starts at 20 percent, so a setpoint of 45 selects index 25, the "45%" entry.
  		si = (int)(temp-20);
  	}

  	AlertDialog Alert = this.CreateDialog(TempDetailsActivityOLD.SelectedItem.getName(), items, si, 
									new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int whichButton) {
      	// Turns the index back into a percentage, e.g. index 25 gives 45, and encodes it the same
      	// Fahrenheit way as it was decoded.
      	short F = (short)(TempDetailsActivityOLD.this.SelectedIndex+ 20);
      	int settemp = Utilities.EncodeToOmniTemp(enuTempFormat.F, F);
	    	if (humidify)
       		TempDetailsActivityOLD.this.C.Connection.Command(null, enuCommand.SetHumidifySetPt, settemp, TempDetailsActivityOLD.SelectedItem.Number);
	    	else
	       	TempDetailsActivityOLD.this.C.Connection.Command(null, enuCommand.SetDeHumidifySetPt, settemp, TempDetailsActivityOLD.SelectedItem.Number);
      }
    });
	Alert.show();
  }
  
  
  /**
   * Preselects the current fan mode, staying at 0 (Auto) for any mode other than the three listed.
   */
  private void ShowFanAlert()
  {
  	final CharSequence[] items = Fan;
  	int si = 0;
  	
		Thermostat T = (Thermostat)TempDetailsActivityOLD.SelectedItem;
  	if (T.FanMode == enuThermostatFan.Auto)
  		si = 0;
  	else if (T.FanMode == enuThermostatFan.On)
  		si = 1;
  	else if (T.FanMode == enuThermostatFan.Cycle)
  		si = 2;
  	
  	AlertDialog Alert = this.CreateDialog(TempDetailsActivityOLD.SelectedItem.getName(), items, si, 
									new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int whichButton) {

      	// Sends the index itself as the fan value, so the Fan array order sets the command.
      	if (TempDetailsActivityOLD.this.SelectedIndex == 0)
	        	TempDetailsActivityOLD.this.C.Connection.Command(null, enuCommand.Fan, 0, TempDetailsActivityOLD.SelectedItem.Number);
	    	else if (TempDetailsActivityOLD.this.SelectedIndex == 1)
	        	TempDetailsActivityOLD.this.C.Connection.Command(null, enuCommand.Fan, 1, TempDetailsActivityOLD.SelectedItem.Number);
	    	else if (TempDetailsActivityOLD.this.SelectedIndex == 2)
	        	TempDetailsActivityOLD.this.C.Connection.Command(null, enuCommand.Fan, 2, TempDetailsActivityOLD.SelectedItem.Number);
      }
    });
	Alert.show();
  }

  
  /**
   * Preselects the current hold state, staying at 0 (Off) for any state other than Off or On.
   */
  private void ShowHoldAlert()
  {
  	final CharSequence[] items = Hold;
  	int si = 0;
  	
		Thermostat T = (Thermostat)TempDetailsActivityOLD.SelectedItem;
  	if (T.Hold == enuThermostatHold.Off)
  		si = 0;
  	else if (T.Hold == enuThermostatHold.On)
  		si = 1;
  	
  	AlertDialog Alert = this.CreateDialog(TempDetailsActivityOLD.SelectedItem.getName(), items, si, 
									new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int whichButton) {

      	// Hold is switched off with 0 and on with 255
      	if (TempDetailsActivityOLD.this.SelectedIndex == 0)
	        	TempDetailsActivityOLD.this.C.Connection.Command(null, enuCommand.Hold, 0, TempDetailsActivityOLD.SelectedItem.Number);
	    	else if (TempDetailsActivityOLD.this.SelectedIndex == 1)
	        	TempDetailsActivityOLD.this.C.Connection.Command(null, enuCommand.Hold, 255, TempDetailsActivityOLD.SelectedItem.Number);
      }
    });
		Alert.show();
  }

  /**
   * Choice shared by the dialogs; CreateDialog resets it to the preselected index and the radio
   * listener updates it, so pressing Ok without a tap sends the current setting.
   */
  public int SelectedIndex = -1;
  
  /**
   * Builds a single-choice dialog but does not show it; each caller shows the result.
   */
  public AlertDialog CreateDialog(String Title,CharSequence[] items, int SI, DialogInterface.OnClickListener L) {
  	
  	this.SelectedIndex = SI;
  	
	  AlertDialog.Builder builder = new AlertDialog.Builder(this);
	  builder.setIcon(android.R.drawable.ic_popup_reminder);
	  builder.setTitle(Title);
	  builder.setSingleChoiceItems(items, SI, new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int which) {
      	TempDetailsActivityOLD.this.SelectedIndex = which;
      }
  		});
	  // Ok runs the caller's handler, which reads SelectedIndex; Cancel has an empty handler, so
	  // the dialog just closes and no command is sent.
	  builder.setPositiveButton("Ok", L);
	  
	  builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int whichButton) {
      }
    });
	  AlertDialog alert = builder.create();
	  return alert;
  }

  
	/**
	 * Called by the controller for an object update; the whole list is refreshed whatever object
	 * arrives, and runOnUiThread is used because the adapter may only be changed on the UI thread.
	 */
	public void ObjectReceived(HAIObject O, int Number, Boolean Update)
	{
  	this.runOnUiThread(new UpdateList(O)
			  		{
	
	
						});
	}
}
