// Stand-in for the host SDK's module context (not rebuilt): the module only keeps it.
package sdk.base;

public class ModuleContext {
}
