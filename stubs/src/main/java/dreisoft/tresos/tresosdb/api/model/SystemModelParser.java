// Stand-in for the host tool's API (the host is not part of this project): reads the AUTOSAR system
// model from the <system> elements of the stand-in's model file.
//
// Format (inside the <model> root; children in any order; a name attribute where not listed below
// is only for the reader):
//   <system ecuId="Ecu1">                          a system: the ECU extract of the ECU with that id
//     <nvBlockComponentType name="T">              an NvBlock component type
//       <nvBlockDescriptor name="D">               a block descriptor (its short name)
//         <nvBlockNeeds .../>                      its needs, optional (attributes below)
//     <atomicComponentType name="T">               an atomic component type
//       <internalBehavior>                         its internal behavior, optional
//         <perInstanceMemory name="P"/>            a per-instance memory of the behavior
//         <serviceDependency name="S">             a service dependency
//           <nvBlockNeeds .../>                    its needs, optional; or <serviceNeeds name="N"/>
//                                                  for needs of another kind
//           <portAssignment role="NvMService"/>    a port assigned in a role
//           <dataAssignment pim="P"/>              data assigned, using a per-instance memory
//         <implementation>                         an implementation of the behavior
//           <perInstanceMemorySize pim="P" size="8"/>
//     <component name="C" type="T"/>               a prototype of the root composition, typed by
//                                                  the component type of that name in this system
// <nvBlockNeeds name="N"> attributes, each read by the getter of that name:
//   flags "true"/"false" (absent: false): calcRamBlockCrc checkStaticBlockId readonly
//     resistantToChangedSw writeOnlyOnce writeVerification restoreAtStart storeAtShutdown
//     storeEmergency storeImmediate selectBlockForFirstInitAll useAutoValidationAtShutDown
//     useCRCCompMechanism
//   numbers (absent: null): nDataSets nRomBlocks
//   enum constant names (absent: null): reliability (ERRORCORRECTION, ERRORDETECTION, NOPROTECTION),
//     writingPriority (HIGH, MEDIUM, LOW), ramBlockStatusControl (API, NVRAMMANAGER)
// A pim or type naming nothing resolves to null; a size left out is null.
package dreisoft.tresos.tresosdb.api.model;

import dreisoft.tresos.tresosdb.api.model.v2.autosartoplevelstructure.IAUTOSAR;
import dreisoft.tresos.tresosdb.api.model.v2.commonstructure.serviceneeds.INvBlockNeeds;
import dreisoft.tresos.tresosdb.api.model.v2.commonstructure.serviceneeds.IServiceNeeds;
import dreisoft.tresos.tresosdb.api.model.v2.commonstructure.serviceneeds.NvBlockNeedsReliabilityEnum;
import dreisoft.tresos.tresosdb.api.model.v2.commonstructure.serviceneeds.NvBlockNeedsWritingPriorityEnum;
import dreisoft.tresos.tresosdb.api.model.v2.swcomponenttemplate.components.IAtomicSwComponentType;
import dreisoft.tresos.tresosdb.api.model.v2.swcomponenttemplate.components.INvBlockSwComponentType;
import dreisoft.tresos.tresosdb.api.model.v2.swcomponenttemplate.components.ISwComponentType;
import dreisoft.tresos.tresosdb.api.model.v2.swcomponenttemplate.composition.ICompositionSwComponentType;
import dreisoft.tresos.tresosdb.api.model.v2.swcomponenttemplate.composition.ISwComponentPrototype;
import dreisoft.tresos.tresosdb.api.model.v2.swcomponenttemplate.nvblockcomponent.INvBlockDescriptor;
import dreisoft.tresos.tresosdb.api.model.v2.swcomponenttemplate.nvblockcomponent.RamBlockStatusControlEnum;
import dreisoft.tresos.tresosdb.api.model.v2.swcomponenttemplate.swcimplementation.IPerInstanceMemorySize;
import dreisoft.tresos.tresosdb.api.model.v2.swcomponenttemplate.swcimplementation.ISwcImplementation;
import dreisoft.tresos.tresosdb.api.model.v2.swcomponenttemplate.swcinternalbehavior.ISwcInternalBehavior;
import dreisoft.tresos.tresosdb.api.model.v2.swcomponenttemplate.swcinternalbehavior.perinstancememory.IPerInstanceMemory;
import dreisoft.tresos.tresosdb.api.model.v2.swcomponenttemplate.swcinternalbehavior.servicemapping.IRoleBasedDataAssignment;
import dreisoft.tresos.tresosdb.api.model.v2.swcomponenttemplate.swcinternalbehavior.servicemapping.IRoleBasedPortAssignment;
import dreisoft.tresos.tresosdb.api.model.v2.swcomponenttemplate.swcinternalbehavior.servicemapping.ISwcServiceDependency;
import dreisoft.tresos.tresosdb.api.model.v2.systemtemplate.IRootSwCompositionPrototype;
import dreisoft.tresos.tresosdb.api.model.v2.systemtemplate.ISystem;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

final class SystemModelParser {

    private SystemModelParser() {
    }

    /** The system model of the file, or null when the file holds no system. */
    static IAUTOSAR parse(Path file) {
        final Element root;
        try {
            root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file.toFile())
                    .getDocumentElement();
        } catch (Exception e) {
            throw new IllegalArgumentException("Cannot read the system model of " + file, e);
        }
        final List<ISystem> systems = new ArrayList<>();
        for (Element system : children(root, "system")) {
            systems.add(parseSystem(system));
        }
        return systems.isEmpty() ? null : () -> systems;
    }

    private static ISystem parseSystem(Element element) {
        final Map<String, ISwComponentType> types = new LinkedHashMap<>();
        for (Element type : children(element, "nvBlockComponentType")) {
            final Map<String, INvBlockDescriptor> descriptors = new LinkedHashMap<>();
            for (Element descriptor : children(type, "nvBlockDescriptor")) {
                final Element needs = child(descriptor, "nvBlockNeeds");
                descriptors.put(descriptor.getAttribute("name"), new NvBlockDescriptor(descriptor.getAttribute("name"),
                        needs == null ? null : new NvBlockNeeds(needs, null)));
            }
            types.put(type.getAttribute("name"), (INvBlockSwComponentType) () -> descriptors);
        }
        for (Element type : children(element, "atomicComponentType")) {
            final Element behavior = child(type, "internalBehavior");
            final ISwcInternalBehavior internalBehavior = behavior == null ? null : parseBehavior(behavior);
            types.put(type.getAttribute("name"), (IAtomicSwComponentType) () -> internalBehavior);
        }
        final Map<String, ISwComponentPrototype> components = new LinkedHashMap<>();
        for (Element component : children(element, "component")) {
            final ISwComponentType type = types.get(component.getAttribute("type"));
            components.put(component.getAttribute("name"), () -> type);
        }
        final ICompositionSwComponentType composition = () -> components;
        return new SystemImpl(element.getAttribute("ecuId"), () -> composition);
    }

    private static ISwcInternalBehavior parseBehavior(Element element) {
        final InternalBehavior behavior = new InternalBehavior();
        final Map<String, IPerInstanceMemory> pims = new LinkedHashMap<>();
        for (Element pim : children(element, "perInstanceMemory")) {
            pims.put(pim.getAttribute("name"), new PerInstanceMemory());
        }
        for (Element dependencyElement : children(element, "serviceDependency")) {
            final ServiceDependency dependency = new ServiceDependency(behavior);
            final Element nvBlockNeeds = child(dependencyElement, "nvBlockNeeds");
            final Element otherNeeds = child(dependencyElement, "serviceNeeds");
            if (nvBlockNeeds != null) {
                dependency.m_needs = new NvBlockNeeds(nvBlockNeeds, dependency);
            } else if (otherNeeds != null) {
                dependency.m_needs = new ServiceNeeds(otherNeeds, dependency);
            }
            for (Element port : children(dependencyElement, "portAssignment")) {
                final String role = port.getAttribute("role");
                dependency.m_ports.add(() -> role);
            }
            for (Element data : children(dependencyElement, "dataAssignment")) {
                final IPerInstanceMemory pim = pims.get(data.getAttribute("pim"));
                dependency.m_datas.add(() -> pim);
            }
            behavior.m_dependencies.put(dependencyElement.getAttribute("name"), dependency);
        }
        for (Element implementation : children(element, "implementation")) {
            final Set<IPerInstanceMemorySize> sizes = new LinkedHashSet<>();
            for (Element size : children(implementation, "perInstanceMemorySize")) {
                sizes.add(new PerInstanceMemorySize(pims.get(size.getAttribute("pim")),
                        size.getAttribute("size").isEmpty() ? null : Long.valueOf(size.getAttribute("size"))));
            }
            behavior.m_implementations.add(() -> sizes);
        }
        return behavior;
    }

    /** The child elements with the tag, in file order. */
    private static List<Element> children(Element parent, String tag) {
        final List<Element> result = new ArrayList<>();
        for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node instanceof Element && ((Element) node).getTagName().equals(tag)) {
                result.add((Element) node);
            }
        }
        return result;
    }

    /** The first child element with the tag, or null. */
    private static Element child(Element parent, String tag) {
        final List<Element> result = children(parent, tag);
        return result.isEmpty() ? null : result.get(0);
    }

    private static final class SystemImpl implements ISystem {
        private final String m_ecuId;
        private final IRootSwCompositionPrototype m_rootComposition;

        SystemImpl(String ecuId, IRootSwCompositionPrototype rootComposition) {
            m_ecuId = ecuId;
            m_rootComposition = rootComposition;
        }

        @Override
        public String getEcuId() {
            return m_ecuId;
        }

        @Override
        public IRootSwCompositionPrototype getRootSoftwareComposition() {
            return m_rootComposition;
        }
    }

    private static final class NvBlockDescriptor implements INvBlockDescriptor {
        private final String m_name;
        private final INvBlockNeeds m_needs;

        NvBlockDescriptor(String name, INvBlockNeeds needs) {
            m_name = name;
            m_needs = needs;
        }

        @Override
        public String getShortName() {
            return m_name;
        }

        @Override
        public INvBlockNeeds getNvBlockNeeds() {
            return m_needs;
        }
    }

    private static final class InternalBehavior implements ISwcInternalBehavior {
        private final Map<String, ISwcServiceDependency> m_dependencies = new LinkedHashMap<>();
        private final List<ISwcImplementation> m_implementations = new ArrayList<>();

        @Override
        public Map<String, ISwcServiceDependency> getServiceDependencys() {
            return m_dependencies;
        }

        @Override
        public List<ISwcImplementation> getImplementations() {
            return m_implementations;
        }
    }

    private static final class ServiceDependency implements ISwcServiceDependency {
        private final ISwcInternalBehavior m_behavior;
        private IServiceNeeds m_needs;
        private final List<IRoleBasedPortAssignment> m_ports = new ArrayList<>();
        private final Set<IRoleBasedDataAssignment> m_datas = new LinkedHashSet<>();

        ServiceDependency(ISwcInternalBehavior behavior) {
            m_behavior = behavior;
        }

        @Override
        public IServiceNeeds getServiceNeeds() {
            return m_needs;
        }

        @Override
        public List<IRoleBasedPortAssignment> getAssignedPorts() {
            return m_ports;
        }

        @Override
        public Set<IRoleBasedDataAssignment> getAssignedDatas() {
            return m_datas;
        }

        @Override
        public ISwcInternalBehavior getSwcInternalBehavior() {
            return m_behavior;
        }
    }

    /** Identified by the object itself, as the memories are compared by identity. */
    private static final class PerInstanceMemory implements IPerInstanceMemory {
    }

    private static final class PerInstanceMemorySize implements IPerInstanceMemorySize {
        private final IPerInstanceMemory m_pim;
        private final Long m_size;

        PerInstanceMemorySize(IPerInstanceMemory pim, Long size) {
            m_pim = pim;
            m_size = size;
        }

        @Override
        public IPerInstanceMemory getPerInstanceMemory() {
            return m_pim;
        }

        @Override
        public Long getSize() {
            return m_size;
        }
    }

    /** Service needs read from their element: needs of another kind, and the base of NvBlock needs. */
    private static class ServiceNeeds implements IServiceNeeds {
        protected final Element m_element;
        private final ISwcServiceDependency m_dependency;

        ServiceNeeds(Element element, ISwcServiceDependency dependency) {
            m_element = element;
            m_dependency = dependency;
        }

        @Override
        public String getShortName() {
            return m_element.getAttribute("name");
        }

        @Override
        public ISwcServiceDependency getSwcServiceDependency() {
            return m_dependency;
        }
    }

    private static final class NvBlockNeeds extends ServiceNeeds implements INvBlockNeeds {

        NvBlockNeeds(Element element, ISwcServiceDependency dependency) {
            super(element, dependency);
        }

        private boolean flag(String name) {
            return Boolean.parseBoolean(m_element.getAttribute(name));
        }

        private Long number(String name) {
            return m_element.getAttribute(name).isEmpty() ? null : Long.valueOf(m_element.getAttribute(name));
        }

        private <E extends Enum<E>> E choice(Class<E> type, String name) {
            return m_element.getAttribute(name).isEmpty() ? null : Enum.valueOf(type, m_element.getAttribute(name));
        }

        @Override
        public boolean getCalcRamBlockCrc() {
            return flag("calcRamBlockCrc");
        }

        @Override
        public boolean getCheckStaticBlockId() {
            return flag("checkStaticBlockId");
        }

        @Override
        public boolean getReadonly() {
            return flag("readonly");
        }

        @Override
        public boolean getResistantToChangedSw() {
            return flag("resistantToChangedSw");
        }

        @Override
        public boolean getWriteOnlyOnce() {
            return flag("writeOnlyOnce");
        }

        @Override
        public boolean getWriteVerification() {
            return flag("writeVerification");
        }

        @Override
        public boolean getRestoreAtStart() {
            return flag("restoreAtStart");
        }

        @Override
        public boolean getStoreAtShutdown() {
            return flag("storeAtShutdown");
        }

        @Override
        public boolean getStoreEmergency() {
            return flag("storeEmergency");
        }

        @Override
        public boolean getStoreImmediate() {
            return flag("storeImmediate");
        }

        @Override
        public boolean getSelectBlockForFirstInitAll() {
            return flag("selectBlockForFirstInitAll");
        }

        @Override
        public boolean getUseAutoValidationAtShutDown() {
            return flag("useAutoValidationAtShutDown");
        }

        @Override
        public boolean getUseCRCCompMechanism() {
            return flag("useCRCCompMechanism");
        }

        @Override
        public Long getNDataSets() {
            return number("nDataSets");
        }

        @Override
        public Long getNRomBlocks() {
            return number("nRomBlocks");
        }

        @Override
        public NvBlockNeedsReliabilityEnum getReliability() {
            return choice(NvBlockNeedsReliabilityEnum.class, "reliability");
        }

        @Override
        public NvBlockNeedsWritingPriorityEnum getWritingPriority() {
            return choice(NvBlockNeedsWritingPriorityEnum.class, "writingPriority");
        }

        @Override
        public RamBlockStatusControlEnum getRamBlockStatusControl() {
            return choice(RamBlockStatusControlEnum.class, "ramBlockStatusControl");
        }
    }
}
