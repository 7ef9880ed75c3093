// Stand-in for the host tool's API (the host is not part of this project): a per-instance
// memory of an internal behavior.
package dreisoft.tresos.tresosdb.api.model.v2.swcomponenttemplate.swcinternalbehavior.perinstancememory;

public interface IPerInstanceMemory {
}
