package com.garrodex.locals_metros;

/**
 * One Delhi Metro station from the bundled "delhi_metro_stations" asset. Gson fills it from the
 * JSON keys "name" and "id"; the id is the station code sent to the route service.
 */
class DelhiStations {

	/**
	 * Gson fills these through reflection; there are no setters.
	 */
	private String name, id;

	public String getName() {
		return name;
	}

	public String getId() {
		return id;
	}
}
