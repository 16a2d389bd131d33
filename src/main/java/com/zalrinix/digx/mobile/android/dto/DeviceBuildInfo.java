/*
 * Holds a device's build details (OS version, API level, brand, manufacturer and model) through
 * plain getters and setters, with the OS fixed to "ANDROID". toString prints every field in single
 * quotes, the int APILevel included, for example APILevel='33'.
 */
package com.zalrinix.digx.mobile.android.dto;

public class DeviceBuildInfo
{
	/**
	 * Final and without a setter, so every instance reports ANDROID.
	 */
	public final String OS="ANDROID";

	public String OSVersion;
	
	public int APILevel;
	
	public String brand;

	public String manufacturer;
	
	public String model;

	public int getAPILevel()
	{
		return APILevel;
	}

	public String getBrand()
	{
		return brand;
	}

	public String getManufacturer()
	{
		return manufacturer;
	}

	public String getModel()
	{
		return model;
	}

	public String getOS()
	{
		return OS;
	}

	public String getOSVersion()
	{
		return OSVersion;
	}

	public void setAPILevel(int aPILevel)
	{
		APILevel = aPILevel;
	}
	
	public void setBrand(String brand)
	{
		this.brand = brand;
	}

	public void setManufacturer(String manufacturer)
	{
		this.manufacturer = manufacturer;
	}
	
	public void setModel(String model)
	{
		this.model = model;
	}

	public void setOSVersion(String oSVersion)
	{
		OSVersion = oSVersion;
	}

	@Override
	public String toString()
	{
		return "DeviceBuildInfo{"+
				"OS='"+ OS + '\''+
				", OSVersion='"+ OSVersion + '\'' +
				", APILevel='"+ APILevel + '\'' +
				", brand='" + brand + '\'' +
				", manufacturer='" + manufacturer + '\'' +
				", model='" + model + '\'' +
				'}';
	}

}
