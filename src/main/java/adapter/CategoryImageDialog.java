/*
 * Shows a grid of category icons in a dialog and reports which one the user tapped as a
 * resource-name string. onCreate builds the styling helper, and onCreateView then uses it on the
 * inflated layout, looks up every icon view and registers this fragment as the click handler for
 * each, so all taps end up in onClick. onClick turns the tapped view's id into a name, stores it
 * in the static selectedIconName, passes it to the optional StringCallback set through
 * setListener, and dismisses the dialog. A caller that wants the result pushed to it must call
 * setListener before the user taps; otherwise the choice can only be read from the static field.
 */
package adapter;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import com.teldemex.app.remindnote.R;

import app.helper.AppHelper;
import app.helper.StringCallback;

/**
 * Acts as its own click listener, so one onClick method serves every icon instead of one anonymous
 * listener per view.
 */
public class CategoryImageDialog extends DialogFragment implements View.OnClickListener{

    /**
     * Each field holds one ImageView found by id in onCreateView; after that lookup they are used
     * only to attach the click listener, and onClick identifies the tapped icon by its view id,
     * not by these fields.
     */
    ImageView waterIcon, vehicleIcon, trainIcon, trafficIcon, travelIcon, taxiIcon,
            tvIcon, smileIcon, busIcon, shuttleIcon, shoppingIcon, shippingIcon, businessIcon,
            schoolIcon, socialIcon, moviesIcon, musicIcon, mailIcon, dineIcon, meetingIcon,
            maintenanceIcon, watchIcon, videoIcon, paintingIcon, jogIcon, readIcon, cyclingIcon,
            billsIcon, ideaIcon, fuelIcon, beachIcon, planeIcon, printingIcon, bikeIcon,
            flightLandIcon, parkingIcon, insuranceIcon, keyIcon, groceriesIcon, bankIcon,
            photoIcon, postIcon, barIcon, placeIcon, medicinesIcon, doctorIcon, giftIcon,
            boatIcon, cafeIcon, fingerPrintIcon, callIcon, flowerIcon, anniversaryIcon,
            warningIcon, batteryChargingIcon, birthdayIcon, generalIcon, restaurantIcon, exerciseIcon,
            todoIcon;

    /**
     * Created in onCreate and needed in onCreateView to style the root view, so it is null until
     * onCreate has run.
     */
    AppHelper dialogHelper;

    /**
     * Being static, the value is shared by every instance of this dialog and outlives a dismissal:
     * it holds the most recent choice from any instance, and it stays null until the first tap.
     */
    public static String selectedIconName;

    /**
     * May stay null; onClick checks for that, so the dialog still works without a listener.
     */
    private StringCallback listener;

    /**
     * Replaces any earlier listener; only the last one set receives the result of the next tap.
     */
    public void setListener(StringCallback listener){
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {

        // Maps the tapped view's id to a string equal to that id's resource-entry name; for
        // example, a tap on the view with id R.id.ic_cat_bus matches that case and sets
        // selectedIconName to "ic_cat_bus". A new icon needs its own case here, or a tap on it
        // falls through to the default.
        switch (v.getId()){
            case R.id.ic_cat_water:
                selectedIconName = "ic_cat_water";
                break;
            case R.id.ic_cat_vehicle:
                selectedIconName = "ic_cat_vehicle";
                break;
            case R.id.ic_cat_travel:
                selectedIconName = "ic_cat_travel";
                break;
            case R.id.ic_cat_train:
                selectedIconName = "ic_cat_train";
                break;
            case R.id.ic_cat_traffic:
                selectedIconName = "ic_cat_traffic";
                break;
            case R.id.ic_cat_taxi:
                selectedIconName = "ic_cat_taxi";
                break;
            case R.id.ic_cat_tv:
                selectedIconName = "ic_cat_tv";
                break;
            case R.id.ic_cat_smile:
                selectedIconName = "ic_cat_smile";
                break;
            case R.id.ic_cat_bus:
                selectedIconName = "ic_cat_bus";
                break;
            case R.id.ic_cat_shuttle:
                selectedIconName = "ic_cat_shuttle";
                break;
            case R.id.ic_cat_shopping:
                selectedIconName = "ic_cat_shopping";
                break;
            case R.id.ic_cat_shipping:
                selectedIconName = "ic_cat_shipping";
                break;
            case R.id.ic_cat_business:
                selectedIconName = "ic_cat_business";
                break;
            case R.id.ic_cat_school:
                selectedIconName = "ic_cat_school";
                break;
            case R.id.ic_cat_social:
                selectedIconName = "ic_cat_social";
                break;
            case R.id.ic_cat_movies:
                selectedIconName = "ic_cat_movies";
                break;
            case R.id.ic_cat_music:
                selectedIconName = "ic_cat_music";
                break;
            case R.id.ic_cat_mail:
                selectedIconName = "ic_cat_mail";
                break;
            case R.id.ic_cat_dine:
                selectedIconName = "ic_cat_dine";
                break;
            case R.id.ic_cat_meeting:
                selectedIconName = "ic_cat_meeting";
                break;
            case R.id.ic_cat_maintenance:
                selectedIconName = "ic_cat_maintenance";
                break;
            case R.id.ic_cat_watch:
                selectedIconName = "ic_cat_watch";
                break;
            case R.id.ic_cat_video:
                selectedIconName = "ic_cat_video";
                break;
            case R.id.ic_cat_painting:
                selectedIconName = "ic_cat_painting";
                break;
            case R.id.ic_cat_jog:
                selectedIconName = "ic_cat_jog";
                break;
            case R.id.ic_cat_read:
                selectedIconName = "ic_cat_read";
                break;
            case R.id.ic_cat_cycling:
                selectedIconName = "ic_cat_cycling";
                break;
            case R.id.ic_cat_bike:
                selectedIconName = "ic_cat_bike";
                break;
            case R.id.ic_cat_bills:
                selectedIconName = "ic_cat_bills";
                break;
            case R.id.ic_cat_idea:
                selectedIconName = "ic_cat_idea";
                break;
            case R.id.ic_cat_fuel:
                selectedIconName = "ic_cat_fuel";
                break;
            case R.id.ic_cat_beach:
                selectedIconName = "ic_cat_beach";
                break;
            case R.id.ic_cat_plane:
                selectedIconName = "ic_cat_plane";
                break;
            case R.id.ic_cat_flight_land:
                selectedIconName = "ic_cat_flight_land";
                break;
            case R.id.ic_cat_printing:
                selectedIconName = "ic_cat_printing";
                break;
            case R.id.ic_cat_parking:
                selectedIconName = "ic_cat_parking";
                break;
            case R.id.ic_cat_insurance:
                selectedIconName = "ic_cat_insurance";
                break;
            case R.id.ic_cat_key:
                selectedIconName = "ic_cat_key";
                break;
            case R.id.ic_cat_groceries:
                selectedIconName = "ic_cat_groceries";
                break;
            case R.id.ic_cat_bank:
                selectedIconName = "ic_cat_bank";
                break;
            case R.id.ic_cat_photo:
                selectedIconName = "ic_cat_photo";
                break;
            case R.id.ic_cat_post:
                selectedIconName = "ic_cat_post";
                break;
            case R.id.ic_cat_bar:
                selectedIconName = "ic_cat_bar";
                break;
            case R.id.ic_cat_place:
                selectedIconName = "ic_cat_place";
                break;
            case R.id.ic_cat_medicines:
                selectedIconName = "ic_cat_medicines";
                break;
            case R.id.ic_cat_doctor:
                selectedIconName = "ic_cat_doctor";
                break;
            case R.id.ic_cat_gift:
                selectedIconName = "ic_cat_gift";
                break;
            case R.id.ic_cat_boat:
                selectedIconName = "ic_cat_boat";
                break;
            case R.id.ic_cat_cafe:
                selectedIconName = "ic_cat_cafe";
                break;
            case R.id.ic_cat_finger_print:
                selectedIconName = "ic_cat_finger_print";
                break;
            case R.id.ic_cat_call:
                selectedIconName = "ic_cat_call";
                break;
            case R.id.ic_cat_flower:
                selectedIconName = "ic_cat_flower";
                break;
            case R.id.ic_cat_anniversary:
                selectedIconName = "ic_cat_anniversary";
                break;
            case R.id.ic_cat_warning:
                selectedIconName = "ic_cat_warning";
                break;
            case R.id.ic_cat_battery_charging:
                selectedIconName = "ic_cat_battery_charging";
                break;
            case R.id.ic_cat_birthday:
                selectedIconName = "ic_cat_birthday";
                break;
            case R.id.ic_cat_general:
                selectedIconName = "ic_cat_general";
                break;
            case R.id.ic_cat_restaurant:
                selectedIconName = "ic_cat_restaurant";
                break;
            case R.id.ic_cat_exercise:
                selectedIconName = "ic_cat_exercise";
                break;
            case R.id.ic_cat_todo:
                selectedIconName = "ic_cat_todo";
                break;
            // Any id without a case, such as an icon registered in onCreateView but left out of
            // the switch, gets the same name as the general icon, so after any tap
            // selectedIconName is never null.
            default:
                selectedIconName = "ic_cat_general";
                break;
        }

        // Without a listener the choice is only recorded in the static field and the dialog still
        // closes below.
        if (listener != null){
            listener.onResult(selectedIconName);
        }

        // Runs after the callback, so the listener receives the name before the dialog is asked to
        // close, and each tap ends the dialog's use.
        dismiss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Built before super.onCreate and from the hosting activity, which is available because a
        // fragment is attached before onCreate; this must happen before onCreateView, which calls
        // the helper unconditionally.
        dialogHelper = new AppHelper(getActivity());
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment framework adds the returned view to the
        // dialog itself; attaching it here as well would add it twice.
        View view = inflater.inflate(R.layout.category_image_selector, container, false);
        // Styling is applied once to the root view, before any lookups, so every icon inherits
        // whatever background the helper sets.
        dialogHelper.applyViewBackground(view);

        // Each lookup must name an id that exists in category_image_selector and belongs to an
        // ImageView: a view of another type makes the cast throw ClassCastException, and a missing
        // id leaves the field null so the matching setOnClickListener call below throws
        // NullPointerException.
        anniversaryIcon = (ImageView) view.findViewById(R.id.ic_cat_anniversary);
        batteryChargingIcon = (ImageView) view.findViewById(R.id.ic_cat_battery_charging);
        bikeIcon = (ImageView) view.findViewById(R.id.ic_cat_bike);
        billsIcon = (ImageView) view.findViewById(R.id.ic_cat_bills);
        birthdayIcon = (ImageView) view.findViewById(R.id.ic_cat_birthday);
        cyclingIcon = (ImageView) view.findViewById(R.id.ic_cat_cycling);
        doctorIcon = (ImageView) view.findViewById(R.id.ic_cat_doctor);
        fuelIcon = (ImageView) view.findViewById(R.id.ic_cat_fuel);
        generalIcon = (ImageView) view.findViewById(R.id.ic_cat_general);
        groceriesIcon = (ImageView) view.findViewById(R.id.ic_cat_groceries);
        maintenanceIcon = (ImageView) view.findViewById(R.id.ic_cat_maintenance);
        medicinesIcon = (ImageView) view.findViewById(R.id.ic_cat_medicines);
        meetingIcon = (ImageView) view.findViewById(R.id.ic_cat_meeting);
        moviesIcon = (ImageView) view.findViewById(R.id.ic_cat_movies);
        paintingIcon = (ImageView) view.findViewById(R.id.ic_cat_painting);
        shoppingIcon = (ImageView) view.findViewById(R.id.ic_cat_shopping);
        socialIcon = (ImageView) view.findViewById(R.id.ic_cat_social);
        todoIcon = (ImageView) view.findViewById(R.id.ic_cat_todo);
        travelIcon = (ImageView) view.findViewById(R.id.ic_cat_travel);
        tvIcon = (ImageView) view.findViewById(R.id.ic_cat_tv);
        vehicleIcon = (ImageView) view.findViewById(R.id.ic_cat_vehicle);

        // The second block continues the same pattern; the split into two groups has no effect on
        // behaviour, since every field is assigned before any listener is attached.
        bankIcon = (ImageView) view.findViewById(R.id.ic_cat_bank);
        barIcon = (ImageView) view.findViewById(R.id.ic_cat_bar);
        boatIcon = (ImageView) view.findViewById(R.id.ic_cat_boat);
        busIcon = (ImageView) view.findViewById(R.id.ic_cat_bus);
        businessIcon = (ImageView) view.findViewById(R.id.ic_cat_business);
        cafeIcon = (ImageView) view.findViewById(R.id.ic_cat_cafe);
        callIcon = (ImageView) view.findViewById(R.id.ic_cat_call);
        mailIcon = (ImageView) view.findViewById(R.id.ic_cat_mail);
        dineIcon = (ImageView) view.findViewById(R.id.ic_cat_dine);
        exerciseIcon = (ImageView) view.findViewById(R.id.ic_cat_exercise);
        readIcon = (ImageView) view.findViewById(R.id.ic_cat_read);
        printingIcon = (ImageView) view.findViewById(R.id.ic_cat_printing);
        planeIcon = (ImageView) view.findViewById(R.id.ic_cat_plane);
        parkingIcon = (ImageView) view.findViewById(R.id.ic_cat_parking);
        photoIcon = (ImageView) view.findViewById(R.id.ic_cat_photo);
        placeIcon = (ImageView) view.findViewById(R.id.ic_cat_place);
        restaurantIcon = (ImageView) view.findViewById(R.id.ic_cat_restaurant);
        shippingIcon = (ImageView) view.findViewById(R.id.ic_cat_shipping);
        shuttleIcon = (ImageView) view.findViewById(R.id.ic_cat_shuttle);
        smileIcon = (ImageView) view.findViewById(R.id.ic_cat_smile);
        waterIcon = (ImageView) view.findViewById(R.id.ic_cat_water);
        trainIcon = (ImageView) view.findViewById(R.id.ic_cat_train);
        insuranceIcon = (ImageView) view.findViewById(R.id.ic_cat_insurance);
        jogIcon = (ImageView) view.findViewById(R.id.ic_cat_jog);
        musicIcon = (ImageView) view.findViewById(R.id.ic_cat_music);
        ideaIcon = (ImageView) view.findViewById(R.id.ic_cat_idea);
        trafficIcon = (ImageView) view.findViewById(R.id.ic_cat_traffic);
        schoolIcon = (ImageView) view.findViewById(R.id.ic_cat_school);
        beachIcon = (ImageView) view.findViewById(R.id.ic_cat_beach);
        flightLandIcon = (ImageView) view.findViewById(R.id.ic_cat_flight_land);
        watchIcon = (ImageView) view.findViewById(R.id.ic_cat_watch);
        keyIcon = (ImageView) view.findViewById(R.id.ic_cat_key);
        videoIcon = (ImageView) view.findViewById(R.id.ic_cat_video);
        taxiIcon = (ImageView) view.findViewById(R.id.ic_cat_taxi);
        giftIcon = (ImageView) view.findViewById(R.id.ic_cat_gift);
        flowerIcon = (ImageView) view.findViewById(R.id.ic_cat_flower);
        postIcon = (ImageView) view.findViewById(R.id.ic_cat_post);
        fingerPrintIcon = (ImageView) view.findViewById(R.id.ic_cat_finger_print);
        warningIcon = (ImageView) view.findViewById(R.id.ic_cat_warning);

        // Registering this fragment on each icon is what routes a tap into onClick; an icon found
        // above but not registered here would do nothing when tapped.
        anniversaryIcon.setOnClickListener(this);
        batteryChargingIcon.setOnClickListener(this);
        bikeIcon.setOnClickListener(this);
        billsIcon.setOnClickListener(this);
        birthdayIcon.setOnClickListener(this);
        cyclingIcon.setOnClickListener(this);
        doctorIcon.setOnClickListener(this);
        fuelIcon.setOnClickListener(this);
        generalIcon.setOnClickListener(this);
        groceriesIcon.setOnClickListener(this);
        maintenanceIcon.setOnClickListener(this);
        medicinesIcon.setOnClickListener(this);
        meetingIcon.setOnClickListener(this);
        moviesIcon.setOnClickListener(this);
        paintingIcon.setOnClickListener(this);
        shoppingIcon.setOnClickListener(this);
        socialIcon.setOnClickListener(this);
        todoIcon.setOnClickListener(this);
        travelIcon.setOnClickListener(this);
        tvIcon.setOnClickListener(this);
        vehicleIcon.setOnClickListener(this);

        // Same registration for the second group; the order of these calls does not matter because
        // each one only sets a listener on a separate view.
        bankIcon.setOnClickListener(this);
        barIcon.setOnClickListener(this);
        boatIcon.setOnClickListener(this);
        busIcon.setOnClickListener(this);
        businessIcon.setOnClickListener(this);
        cafeIcon.setOnClickListener(this);
        callIcon.setOnClickListener(this);
        mailIcon.setOnClickListener(this);
        dineIcon.setOnClickListener(this);
        exerciseIcon.setOnClickListener(this);
        readIcon.setOnClickListener(this);
        printingIcon.setOnClickListener(this);
        planeIcon.setOnClickListener(this);
        parkingIcon.setOnClickListener(this);
        photoIcon.setOnClickListener(this);
        placeIcon.setOnClickListener(this);
        restaurantIcon.setOnClickListener(this);
        shippingIcon.setOnClickListener(this);
        shuttleIcon.setOnClickListener(this);
        smileIcon.setOnClickListener(this);
        waterIcon.setOnClickListener(this);
        trainIcon.setOnClickListener(this);
        insuranceIcon.setOnClickListener(this);
        jogIcon.setOnClickListener(this);
        musicIcon.setOnClickListener(this);
        ideaIcon.setOnClickListener(this);
        trafficIcon.setOnClickListener(this);
        schoolIcon.setOnClickListener(this);
        beachIcon.setOnClickListener(this);
        flightLandIcon.setOnClickListener(this);
        watchIcon.setOnClickListener(this);
        keyIcon.setOnClickListener(this);
        videoIcon.setOnClickListener(this);
        taxiIcon.setOnClickListener(this);
        giftIcon.setOnClickListener(this);
        flowerIcon.setOnClickListener(this);
        postIcon.setOnClickListener(this);
        fingerPrintIcon.setOnClickListener(this);
        warningIcon.setOnClickListener(this);

        // Removes the dialog's title bar; requestFeature has to be called before the window's
        // content is set, which for a DialogFragment happens after onCreateView returns, so this
        // is the last point where it can be done here.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        // The returned view becomes the dialog's content, with every icon already wired to
        // onClick.
        return view;
    }
}
