// Stand-in for the host's network library (not rebuilt): an extra request part; the module only
// hands an empty list of them on.
package g.wrapper.baselib.ttnet;

public class dx {
}
