/*
 * Reports the fixed version string "3.0" through the common ModuleVersion interface.
 */
package seltevo.billing.module.services.pay;

public class ModuleVersion implements seltevo.billing.module.common.ModuleVersion
{
	public String getModuleVersion()
	{
		return "3.0";
	}

}
