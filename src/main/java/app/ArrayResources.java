package app;

import app.client.shell.mobile.core.ArrayIds;

public class ArrayResources
{
	public static final int certificate_public_keys = ArrayIds.certificate_public_keys;
}
