/*
 * Collects optional profile data (first name, birth date, favourite color, gender and single
 * status) and, on validation, rewards the user and opens the main tabs screen if at least one
 * value was given. The radio buttons, the date picker fragment and the color spinner each write
 * one value into the activity's fields and set a matching "entered" flag; initData first resets
 * these to "nothing entered" defaults. The validate click reads the name, combines the flags, adds
 * hearts and a coin to the shared counters in Utility, saves them along with two events, then
 * saves a Profile built from the fields. The action bar runs in its -2 mode, which hides the
 * counters and shows the logo.
 */
package com.garsazo.lovetest.online;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.garsazo.lovetest.basic.BaseFragmentActivity;
import com.garsazo.lovetest.basic.SaveManager;
import com.garsazo.lovetest.basic.Utility;
import com.garsazo.lovetest.tabs.MainTabsActivity;
import com.garsazo.lovetest.test.TestsManager;

import java.util.Calendar;
import java.util.Date;

public class DataFormActivity extends BaseFragmentActivity implements OnItemSelectedListener {

	private TextView birthDate;

	/**
	 * Set on validation to whether any form value was entered, and also passed into the saved
	 * Profile.
	 */
	boolean anyField = false;

	private DataFormActivity activity;

	private Profile userProfile;
	
	/**
	 * The field initializer passes this before onCreate runs; ActionBar only stores it here and
	 * looks up its views later in initActionBar, after setContentView.
	 */
	public ActionBar actionBar = ActionBar.newInstance(this);

	private EditText name;

	private String userName;

	private boolean nameEntered;

	private boolean genderEntered;

	private boolean colorEntered;

	private boolean dateEntered;

	private boolean singleEntered;

	/**
	 * Holds Profile.NO_GENDER until a gender radio button is checked; userColor and userSingle use
	 * their own NO_ sentinels the same way.
	 */
	private int userGender;

	private int userColor;

	/**
	 * Stays null unless a date is picked, and the Profile then receives null.
	 */
	private Date userBirthDate;

	private int userSingle;
	
	public TestsManager testManager;


	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		getWindow().setFlags(LayoutParams.FLAG_FULLSCREEN, LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_data_form);
		
		testManager = TestsManager.getInstance(getApplicationContext());
		
		// Must run before any listener can fire, so every flag starts false and every value holds
		// its "none" sentinel.
		initData();

		// Date picker
		this.birthDate = (TextView) this.findViewById(R.id.birth_date_edit);
		birthDate.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				showDatePickerDialog(v);
			}
		});

		// Spinner color
		Spinner spinner = (Spinner) findViewById(R.id.colours_spinner);
		// Titles and colors are matched by position, so planets_array must have no more entries
		// than colorsArray (11), or getCustomView reads past its end.
		MyCustomAdapter adapter = new MyCustomAdapter(this, R.layout.spinner, getResources().getStringArray(R.array.planets_array));
		spinner.setAdapter(adapter);
		spinner.setOnItemSelectedListener(this);

		// First name
		this.name = (EditText) this.findViewById(R.id.first_name_edit);

		// Validation button
		Button validate = (Button) this.findViewById(R.id.validate);
		validate.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				userName = name.getText().toString();

				// Checks if user has entered name
				if (userName != null && !userName.equals(""))
				{
					nameEntered = true;
				}
				else
				{
					userName = "";
				}

				// Checks if any field is filled in
				anyField = nameEntered || singleEntered || genderEntered || (colorEntered | dateEntered);

				// If any field is filled in
				if (anyField == true)
				{
					// Each successful validation adds 10 hearts and 1 coin, for example 5 hearts
					// and 2 coins become 15 and 3; both are saved right away.
					Utility.heartsNumber += 10;
					Utility.coinsNumber++;
					SaveManager.saveHeartsAmount(Utility.heartsNumber, DataFormActivity.this);
					SaveManager.saveCoinsAmount(Utility.coinsNumber, DataFormActivity.this);
					
					// Saves heart & coin event
					String key = getResources().getString(R.string.key);
					testManager.saveEvent(DataFormActivity.this, key, "dailyrewardhearts");
					testManager.saveEvent(DataFormActivity.this, key, "dailyrewardscoins");
					
					// Saves profile with datas entered by user
					userProfile = new Profile(userName, userBirthDate, userGender, userColor, userSingle, anyField);
					testManager.saveProfile(activity, userProfile);
					
					
					// Goes to HOME
					Intent launchMenu = new Intent(activity, MainTabsActivity.class);
					// CLEAR_TOP removes activities above an existing MainTabsActivity, and
					// finish() drops this form from the back stack.
					launchMenu.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(launchMenu);
					activity.finish();
				}
			}
		});

		// The click listeners read activity only when clicked, which is after onCreate has
		// returned and this line has run.
		activity = this;
		
		// Initializes action bar without counters
		this.actionBar.initActionBar(Utility.heartsNumber, Utility.coinsNumber, -2);
		
		// Sets the font
		ViewGroup container = (ViewGroup) this.findViewById(R.id.data_form);
		Utility.setFont(this, container);
		
	}


	/**
	 * Initializes form entered data.
	 */
	private void initData()
	{
		// Data entered by user
		this.nameEntered = false;
		this.genderEntered = false;
		this.colorEntered = false;
		this.dateEntered = false;
		this.singleEntered = false;

		this.userGender = Profile.NO_GENDER;
		this.userName = "";
		this.userColor = Profile.NO_COLOR;
		this.userBirthDate = null;
		this.userSingle = Profile.NO_SINGLE_DATA;
	}


	/**
	 * The view argument is unused; the dialog is shown through the support fragment manager under
	 * the tag "datePicker".
	 */
	public void showDatePickerDialog(View v)
	{
		DialogFragment newFragment = new DatePickerFragment();
		newFragment.show(getSupportFragmentManager(), "datePicker");
	}


	/**
	 * Public and static, so the system can re-create it; onDateSet writes the birthDate and date
	 * fields of the activity it is attached to.
	 */
	public static class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

		/**
		 * The picker opens on today's date.
		 */
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState)
		{
			// Use the current date as the default date in the picker
			final Calendar c = Calendar.getInstance();
			int year = c.get(Calendar.YEAR);
			int month = c.get(Calendar.MONTH);
			int day = c.get(Calendar.DAY_OF_MONTH);

			// Create a new instance of DatePickerDialog and return it
			return new DatePickerDialog(getActivity(), this, year, month, day);
		}


		@SuppressWarnings("deprecation")
		public void onDateSet(DatePicker view, int year, int month, int day)
		{
			// The cast requires the fragment to be hosted by a DataFormActivity.
			DataFormActivity form = (DataFormActivity) getActivity();
			// update TextView in DataFormActivity
			form.birthDate.setText(day + "/" + (month + 1) + "/" + year);
			// Date counts its year from 1900.
			form.userBirthDate = new Date(year - 1900, month, day);
			form.dateEntered = true;
		}
	}


	/**
	 * Stores the ARGB color value of the picked row, not the list position; the placeholder row 0
	 * does not count as a chosen color.
	 */
	public void onItemSelected(AdapterView<?> parent, View view, int pos, long id)
	{
		// For example, pos 2 stores Color.BLUE.
		userColor = ((MyCustomAdapter) parent.getAdapter()).colorsArray[pos];
		colorEntered = pos != 0;
	}


	public void onNothingSelected(AdapterView<?> parent)
	{
		// Do nothing.
	}


	/**
	 * Only a checked button changes state; female and male set the gender, yes and no set the
	 * single status, and any other id is ignored.
	 */
	public void onRadioButtonClicked(View view)
	{
		// Is the button now checked?
		boolean checked = ((RadioButton) view).isChecked();

		// Check which radio button was clicked
		switch (view.getId())
		{
		case R.id.radio_female:
			if (checked)
			{
				// Only a checked button records a value.
				this.userGender = Profile.FEMALE;
				this.genderEntered = true;
			}
			break;
		case R.id.radio_male:
			if (checked)
			{
				this.userGender = Profile.MALE;
				this.genderEntered = true;
			}
			break;
		case R.id.radio_yes:
			if (checked)
			{
				this.userSingle = Profile.SINGLE_YES;
				this.singleEntered = true;
			}
			break;
		case R.id.radio_no:
			if (checked)
			{
				this.userSingle = Profile.SINGLE_NO;
				this.singleEntered = true;
			}
			break;
		}

	}


	class MyCustomAdapter extends ArrayAdapter<String> {

		/**
		 * Aligned by position with titles; entry 0 is the transparent placeholder row.
		 */
		int[] colorsArray = new int[] { Color.TRANSPARENT, Color.RED, Color.BLUE, Color.YELLOW, Color.GREEN, Color.WHITE, Color.BLACK, Color.rgb(
			255, 69, 0), Color.rgb(128, 0, 128), Color.GRAY, Color.rgb(139, 69, 19) };

		String[] titles = null;


		public MyCustomAdapter(Context context, int textViewResourceId, String[] objects)
		{
			super(context, textViewResourceId, objects);
			titles = objects;
		}


		@Override
		public View getDropDownView(int position, View convertView, ViewGroup parent)
		{

			return getCustomView(position, convertView, parent);
		}


		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{

			return getCustomView(position, convertView, parent);
		}


		public View getCustomView(int position, View convertView, ViewGroup parent)
		{

			LayoutInflater inflater = getLayoutInflater();
			// A fresh row is inflated on every call, for both the closed spinner and the dropdown,
			// and convertView is not reused.
			View row = inflater.inflate(R.layout.spinner, parent, false);
			TextView tv = (TextView) row.findViewById(R.id.row);

			if (position == 0) // default view
			{
				tv.setBackgroundColor(colorsArray[position]);
				tv.setText(titles[position]);
				// For the placeholder the spinner gets the border drawable; otherwise the parent
				// takes the row's color, so the closed spinner is filled with the chosen color.
				parent.setBackgroundResource(R.drawable.border);
			}
			else
			{
				tv.setBackgroundColor(colorsArray[position]);
				tv.setText(titles[position]);
				parent.setBackgroundColor(colorsArray[position]);
			}

			// Positions 0, 3 and 5 are transparent, yellow and white in colorsArray, so they get
			// gray text instead of white.
			if (position == 0 || position == 5 || position == 3)
			{
				tv.setTextColor(Color.GRAY);
			}
			else
			{
				tv.setTextColor(Color.WHITE);
			}

			return row;
		}

	}

}
