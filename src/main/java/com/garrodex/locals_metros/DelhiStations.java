package com.garrodex.locals_metros;

/**
 * One Delhi Metro station from the bundled "delhi_metro_stations" asset. Gson fills it from the
 * JSON keys "name" and "id"; the id is the station code sent to the route service.
 */
class DelhiStations {

	private String name, id;

	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}
}
