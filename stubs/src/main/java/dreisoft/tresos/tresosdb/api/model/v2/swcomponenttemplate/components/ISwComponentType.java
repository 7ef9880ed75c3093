// Stand-in for the host tool's API (the host is not part of this project): a software
// component type.
package dreisoft.tresos.tresosdb.api.model.v2.swcomponenttemplate.components;

public interface ISwComponentType {
}
