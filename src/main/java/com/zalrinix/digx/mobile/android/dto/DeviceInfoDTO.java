/*
 * Carries the device details that MainActivity serializes with Gson as the body of the verify
 * request. Gson writes the fields themselves rather than calling the getters, so the JSON keys are
 * the field names. The final os field and the appType default are included, and null fields are
 * left out by default.
 */
package com.zalrinix.digx.mobile.android.dto;

public class DeviceInfoDTO
{

	public String checksum;

	public final String os = "ANDROID";

	public String osVersion;

	public int apiLevel;

	public String brand;

	public String manufacturer;

	public String model;

	/**
	 * Has no getter or setter; it defaults to SERVICING_APP and is still written to the JSON.
	 */
	public String appType = "SERVICING_APP";

	public String userType;

	/**
	 * toString lists neither this field nor appType, so both are absent from its string form.
	 */
	public String secureDeviceId;

	public int getApiLevel()
	{
		return apiLevel;
	}

	public String getBrand()
	{
		return brand;
	}

	public String getChecksum()
	{
		return checksum;
	}

	public String getManufacturer()
	{
		return manufacturer;
	}

	public String getModel()
	{
		return model;
	}

	public String getOs()
	{
		return os;
	}

	public String getOsVersion()
	{
		return osVersion;
	}

	public String getSecureDeviceId()
	{
		return secureDeviceId;
	}

	public String getUserType()
	{
		return userType;
	}

	public void setApiLevel(int apiLevel)
	{
		this.apiLevel = apiLevel;
	}

	public void setBrand(String brand)
	{
		this.brand = brand;
	}

	public void setChecksum(String checksum)
	{
		this.checksum = checksum;
	}

	public void setManufacturer(String manufacturer)
	{
		this.manufacturer = manufacturer;
	}

	public void setModel(String model)
	{
		this.model = model;
	}

	public void setOsVersion(String osVersion)
	{
		this.osVersion = osVersion;
	}

	public void setSecureDeviceId(String secureDeviceId)
	{
		this.secureDeviceId = secureDeviceId;
	}

	public void setUserType(String userType)
	{
		this.userType = userType;
	}

	@Override
	public String toString()
	{
		StringBuilder str = new StringBuilder();
		str.append("DeviceInfoDTO{");
		str.append("checksum='");
		str.append(checksum);
		str.append('\'');
		str.append(", os='");
		str.append(os);
		str.append('\'');
		str.append(", osVersion='");
		str.append(osVersion);
		str.append('\'');
		// The label here is lowercase apilevel, unlike the field name, and the int is printed in
		// quotes.
		str.append(", apilevel='");
		str.append(apiLevel);
		str.append('\'');
		str.append(", brand='");
		str.append(brand);
		str.append('\'');
		str.append(", manufacturer='");
		str.append(manufacturer);
		str.append('\'');
		str.append(", model='");
		str.append(model);
		str.append('\'');
		str.append(", userType='");
		str.append(userType);
		str.append('\'');
		str.append('}');
		return str.toString();
	}

}
