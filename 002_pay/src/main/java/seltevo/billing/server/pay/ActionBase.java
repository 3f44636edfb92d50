/*
 * Base for the pay module's actions; it adds no members to the server-wide action base class.
 */
package seltevo.billing.server.pay;

public abstract class ActionBase extends seltevo.billing.server.ActionBase
{}
