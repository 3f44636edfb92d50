/*
 * Report action service whose getModule override names its module "pay".
 */
package seltevo.billing.module.services.pay;

import seltevo.billing.module.services.ActionServiceReportBase;

public class ActionServiceReport extends ActionServiceReportBase 
{
  protected String getModule()
  {
    return "pay";
  }
}
