/*
 * Pay module's action-service configuration; it adds nothing to ActionServiceConfigBase.
 */
package seltevo.billing.module.services.pay;

import seltevo.billing.module.services.ActionServiceConfigBase;

public class ActionServiceConfig extends ActionServiceConfigBase
{
}
