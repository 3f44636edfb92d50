// Stand-in for the billing client shell: a module's version.
package seltevo.billing.module.common;

public interface ModuleVersion
{
    String getModuleVersion();
}
