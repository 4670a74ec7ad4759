package com.belnevan.ola.pojos;

/**
 * Gson model for the fare breakup of an Ola cab in the nearby-cabs response, the Ola counterpart
 * of com.belnevan.uber.pojos.PriceDetails. The app keeps it only as a field of
 * GetNearbyCabsPojo and reads none of its values, so no keys are mapped.
 */
public class FareBreakup {

}
