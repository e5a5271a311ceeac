/*
 * Fronts three helpers: a SmartRouter for routing between positions on floors, an Nlp script tree
 * for conversations, and a JourneyGuide that schedules work for pinned flights. initSmartRouter
 * must run before the routing calls, which otherwise show an error toast and return.
 * initiateNlpJarvis must run before the conversation calls. Location updates reach the router
 * through Jarvis's own observer list, not Observable's notification mechanism, each as a JSON
 * message tagged locationupdate.
 */
package com.briraria.sia.intelligenceproviders;

import android.content.Context;
import android.widget.Toast;

import com.mapbox.mapboxsdk.geometry.LatLng;
import com.briraria.sia.model.Flight;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.json.JSONException;
import org.json.JSONObject;

public class Jarvis extends Observable {

    /**
     * Observers fed by onLocationUpdate, kept apart from the Observable superclass's registry, so
     * addObserver has no effect on location delivery.
     */
    private List<Observer> locationListenerObservers = new ArrayList<>();
    Context mContext;

    SmartRouter smartRouter;
    private Nlp nlp;
    private JourneyGuide journeyGuide;

    /**
     * Builds a new router around the given callbacks, registers it for location updates, then
     * loads its data from the named asset; mContext is set first because initializeModules reads
     * it.
     */
    public void initSmartRouter(Context context, String assetFileName, RoutingProvider routingProvider){
        smartRouter=new SmartRouter(routingProvider);
        mContext=context;
        addLocationObservers(smartRouter);
        initializeModules(assetFileName);

    }

    /**
     * Unregisters the router before dropping it so later location updates stop reaching it;
     * routing calls then show the error toast until initSmartRouter runs again.
     */
    public void invalidateSmartRouter(){
        if(smartRouter != null){
            locationListenerObservers.remove(smartRouter);
            smartRouter = null;
        }
    }

    /**
     * Creates the guide only once; repeated calls keep the first instance and its context.
     */
    public void initJourneyGuide(Context context){
        if(journeyGuide == null) {
            journeyGuide = new JourneyGuide();
            journeyGuide.init(context);
        }
    }

    public void invalidateJourneyGuide(){
        if(journeyGuide != null){
            journeyGuide.invalidate();
            journeyGuide = null;
        }

    }

    /**
     * Ignored until initJourneyGuide has run.
     */
    public void onPinFlight(Flight flight){
        if(journeyGuide != null){
            journeyGuide.onPinFlight(flight);
        }

    }

    public void initializeModules(String assetFileName) {

        smartRouter.initializeIA(mContext, assetFileName);
    }

    private void addLocationObservers(Observer observer) {
        locationListenerObservers.add(observer);
    }

    /**
     * Builds a separate JSON message per observer and calls update directly with this as the
     * source; a JSONException is only printed, so an observer may get a partially filled object.
     */
    public void onLocationUpdate(LatLng latLng, int floor) {

        for (Observer observer : locationListenerObservers) {
            JSONObject object = new JSONObject();
            try {
                object.put("type", "locationupdate");
                object.put("lat", latLng.getLatitude());
                object.put("lng", latLng.getLongitude());
                object.put("floor", floor);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            observer.update(this, object);
        }
    }

    public void setRouteDestination(LatLng destination, int floor) {
        if (smartRouter == null) {
            Toast.makeText(mContext, "Error", Toast.LENGTH_LONG).show();
            return;
        }
        smartRouter.setDestination(destination.getLatitude(), destination.getLongitude(), floor);
    }

    public void getDistanceAndProjectionOnUpdate() {
        if (smartRouter == null) {
            Toast.makeText(mContext, "Error", Toast.LENGTH_LONG).show();
            return;
        }
        smartRouter.getDistanceAndProjectionOnUpdate();
    }

    public void setOrigin(LatLng latLng, int floor) {
        if (smartRouter == null) {
            Toast.makeText(mContext, "Error", Toast.LENGTH_LONG).show();
            return;
        }
        smartRouter.setOrigin(latLng.getLatitude(), latLng.getLongitude(), floor);
    }


    /**
     * Unlike the routing setters this has no null check, so initSmartRouter must have run first.
     */
    public JSONObject getRouteDetail() {

        return smartRouter.getRouteDetail();
    }

    public void initiateNlpJarvis(Context context,String fileName,String startCommand){
        nlp= new Nlp(context,fileName,startCommand);
    }

    /**
     * Selects the script node that getConversation reads; requires initiateNlpJarvis to have run.
     */
    public void fetchCommand(String command){
        nlp.setCurrentCommand(command);
    }

    public JSONObject getConversation(){
        if(nlp == null){
            throw new RuntimeException("please call initiateNlpJarvis(String fileName)") ;
        }
        JSONObject object= new JSONObject();
        try{
            object.put("text",nlp.getChildrenText());
            object.put("scripttext",nlp.getScriptArray());
        }
        catch(JSONException e){
            e.printStackTrace();
        }
        return object;
    }



    /**
     * Callbacks handed to the router in initSmartRouter.
     */
    public interface RoutingProvider{
         void currIndex(int index);
        void turnByTurnDetail(JSONObject  object);
         void onReRoute();
    }




}
