/*
 * Offers a tree selection field for picking blueprint nodes from the apps data model, restricted
 * to given deployment classes and program types. The constructor wraps a TreeViewModel in a
 * ViewFilterTreeViewModelDecorator driven by validityFilter, then builds a
 * DefaultTreeSelectionFieldModel over a sorted view of it and attaches a validator. validityFilter
 * decides which nodes appear in the popup. The validator rejects a chosen node by throwing a
 * SelectionException that carries a user message. activate and deactivate forward to the filtered
 * tree model, and two static factories build node predicates from the same user-object checks.
 */
package com.calnolio.sarah.client.view;

import com.calnolio.common.ide.apps.AppDeploymentClass;
import com.calnolio.common.ide.nodes.mainclasses.ProgramType;
import com.calnolio.identifiable.shared.datamodel.FolderTreeDataNode;
import com.calnolio.identifiable.shared.datamodel.TreeDataNode;
import com.calnolio.lisa.application.viewconfig.UserViewConfigSelectionFieldPopupSizeController;
import com.calnolio.lisa.selection.DefaultSelectionModel;
import com.calnolio.lisa.selection.SelectionException;
import com.calnolio.lisa.selection.SelectionModel;
import com.calnolio.lisa.util.CollectionUtil;
import com.calnolio.lisa.widgets.combobox.DefaultTreeSelectionFieldModel;
import com.calnolio.lisa.widgets.combobox.TreeSelectionField;
import com.calnolio.lisa.widgets.combobox.TreeSelectionFieldTreePath;
import com.calnolio.lisa.widgets.combobox.TreeSelectionValidator;
import com.calnolio.lisa.widgets.treetable.AbstractLNTreeTableViewModel;
import com.calnolio.lisa.widgets.treetable.NodeFormatModel;
import com.calnolio.lisa.widgets.treetable.SortedLNTreeTableModel;
import com.calnolio.sarah.client.apps.AppsUtils;
import com.calnolio.sarah.client.communication.framework.datamodel.DataModelAccess;
import com.calnolio.sarah.client.view.viewfiltertreemodel.ShowInvalidParentIfAtLeastOneChildIsValidStructureBehavior;
import com.calnolio.sarah.client.view.viewfiltertreemodel.TreeElementFilter;
import com.calnolio.sarah.client.view.viewfiltertreemodel.ViewFilterTreeViewModelDecorator;
import com.calnolio.sarah.shared.datamodel.TreeDataModel;
import com.calnolio.sarah.shared.datamodel.app.AppsDataModelGenerator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.Predicate;

import ln.base_data.i18n.UIText;
import ln.base_data.locale.DisplayDataFormatContextManager;
import ln.base_data.other.UITextBlockGlobalBuilder;
import ln.base_data.text.Text;

import org.jetbrains.annotations.NotNull;

public class AppsTreeSelectionField extends TreeSelectionField {

    private final AbstractLNTreeTableViewModel treeViewModel;
    private final List<AppDeploymentClass> deploymentClasses;
    private final List<ProgramType> programTypes;
    private final @NotNull BlueprintFilter blueprintFilter;
    /**
     * Decides node visibility in this order. Root folders (no parent) pass and nested folders are
     * judged invalid here. Any other node must pass AppsUtils.showBlueprintClass, must not be
     * flagged deprecated, must share a deployment class and must pass blueprintFilter.
     */
    private final TreeElementFilter<TreeDataNode> validityFilter = new TreeElementFilter<TreeDataNode>() {
        @Override
        public boolean isValid(@NotNull TreeDataNode element) {
            if (element instanceof FolderTreeDataNode) {
                // show root folders
                return element.getParent() == null;
            }

            if (!AppsUtils.showBlueprintClass(element))
                return false;

            // skip deprecated blueprints
            if (Boolean.TRUE.equals(element.getUserObject("deprecated")))
                return false;

            // An empty deploymentClasses list skips this check, and nodes without a deployment
            // class list pass because negativeDefaultValue is true here.
            if (!deploymentClasses.isEmpty() && !matchesDeploymentClass(element, deploymentClasses, true))
                return false;

            return blueprintFilter.isAccepted(element);
        }
    };

    public AppsTreeSelectionField(SelectionModel delegateSelectionModel, AppDeploymentClass... aDCs) {
        this(delegateSelectionModel, ProgramType.getStandAloneProgramTypes(), BlueprintFilter.ACCEPT_ALL, aDCs);
    }

    public AppsTreeSelectionField(AppDeploymentClass... aDCs) {
        this(new DefaultSelectionModel(), ProgramType.getStandAloneProgramTypes(), BlueprintFilter.ACCEPT_ALL, aDCs);
    }

    public AppsTreeSelectionField(@NotNull BlueprintFilter blueprintFilter, AppDeploymentClass... aDCs) {
        this(new DefaultSelectionModel(), ProgramType.getStandAloneProgramTypes(), blueprintFilter, aDCs);
    }

    /**
     * Narrows both the program types checked by the validator and the visible blueprints to the
     * one given program type.
     */
    public AppsTreeSelectionField(ProgramType programType, AppDeploymentClass... aDCs) {
        this(new DefaultSelectionModel(), Collections.singletonList(programType), new ProgramTypeBlueprintFilter(programType), aDCs);
    }

    /**
     * aDCs becomes the fixed deploymentClasses list. It is assigned, like blueprintFilter, before
     * validityFilter is handed to the decorator, since that filter reads both fields. The assert
     * only runs with assertions enabled; without it an empty array reaches the filter, which then
     * skips the deployment-class check.
     */
    public AppsTreeSelectionField(SelectionModel delegateSelectionModel, List<ProgramType> programTypes, @NotNull BlueprintFilter blueprintFilter, AppDeploymentClass... aDCs) {
        assert (aDCs.length >= 1);
        this.blueprintFilter = blueprintFilter;
        deploymentClasses = Arrays.asList(aDCs);

        TreeViewModel tvm = new TreeViewModel((TreeDataModel) DataModelAccess.get(AppsDataModelGenerator.class));
        treeViewModel = new ViewFilterTreeViewModelDecorator<>(tvm, validityFilter, ShowInvalidParentIfAtLeastOneChildIsValidStructureBehavior.LOGIC);
        // program types
        this.programTypes = programTypes;
        // initialize selection field
        initSelectionField(delegateSelectionModel);
    }

    @NotNull
    public static Predicate<TreeDataNode> createDeploymentClassPredicate(List<AppDeploymentClass> deploymentCLasses) {
        // Unlike the visibility filter, this rejects nodes whose deployment-class user object is
        // not a List, because negativeDefaultValue is false.
        return activityTemplate -> matchesDeploymentClass(activityTemplate, deploymentCLasses, false);
    }

    @NotNull
    public static Predicate<TreeDataNode> createLicensedPredicate() {
        // Only an explicit Boolean.TRUE under the 'licensed' key passes, and a missing value
        // yields false. The validator, by contrast, rejects only an explicit FALSE.
        return activityTemplate -> {
            Boolean licensed = (Boolean) activityTemplate.getUserObject("licensed");
            return Boolean.TRUE.equals(licensed);
        };
    }

    @Override
    public void activate() {
        // Both activate and deactivate call the filtered tree model first and the superclass
        // second.
        treeViewModel.activate();
        super.activate();
    }

    @Override
    public void deactivate() {
        treeViewModel.deactivate();
        super.deactivate();
    }

    /**
     * Each call builds a fresh field model with its own validator and routes object selection to
     * the given delegate model.
     */
    public void initSelectionField(SelectionModel delegateSelectionModel) {
        DefaultTreeSelectionFieldModel fieldModel = createSelectionFieldModel();
        fieldModel.setObjectSelectionDelegate(delegateSelectionModel);
        setTreeSelectionFieldModel(fieldModel);
    }

    private DefaultTreeSelectionFieldModel createSelectionFieldModel() {

        // The popup size is stored under the runtime class's simple name, so a subclass keeps a
        // size of its own.
        setPopupSizeController(new UserViewConfigSelectionFieldPopupSizeController(getClass().getSimpleName(), getUIScaleContext()));

        DefaultTreeSelectionFieldModel model = new DefaultTreeSelectionFieldModel(
                new SortedLNTreeTableModel(treeViewModel),
                new NodeFormatModel(),
                null,
                true
        );

        // create selection validator
        model.setSelectionValidator(createSelectionValidator(model));

        return model;
    }

    private TreeSelectionValidator createSelectionValidator(DefaultTreeSelectionFieldModel model) {
        // Accepts the empty path. Otherwise only a node whose delegate class is DefaultBlueprint
        // can be selected, and anything else, such as a folder, gets the deployment-class message.
        return path -> {

            if (TreeSelectionFieldTreePath.EMPTY.equals(path)) {
                return;
            }

            Object object = model.toObject(path);
            if (object instanceof TreeDataNode && ((TreeDataNode) object).getDelegateClass().equals("com.calnolio.sarah.database.apps.DefaultBlueprint")) {
                TreeDataNode node = (TreeDataNode) object;

                // check deployment class
                List<AppDeploymentClass> blueprintADC = (List<AppDeploymentClass>) node.getUserObject(AppDeploymentClass.class.getName());
                boolean matched = false;
                // Only the first of the blueprint's deployment classes that the field allows is
                // checked, and then the loop breaks. For example, allowed [A, B] and blueprint [C,
                // B] match on B.
                for (AppDeploymentClass adc : blueprintADC) {
                    if (deploymentClasses.contains(adc)) {
                        matched = true;

                        if (Boolean.TRUE.equals(node.getUserObject("deprecated"))) {
                            throw new SelectionException(UIText.DE("Der Bauplan ist veraltet und kann nicht mehr installiert werden. " + "Bitte aktualisieren Sie den Bauplan!"));
                        }

                        if (Boolean.FALSE.equals(node.getUserObject("licensed"))) {
                            throw new SelectionException(UIText.DE("Der Bauplan ist nicht lizenziert!"));
                        }

                        // The program type comes from the node's 'programType' user object and
                        // must be in the field's programTypes list.
                        if (!programTypes.contains(node.getUserObject("programType"))) {
                            List<ProgramType> standAloneProgramTypes = ProgramType.getStandAloneProgramTypes();
                            // Joins the stand-alone program type names with ', '. The first size-1
                            // names are each followed by a separator and the last is appended
                            // alone, so A, B, C give 'A, B, C'. An empty list makes get(-1) throw.
                            int i = standAloneProgramTypes.size() - 1;
                            UITextBlockGlobalBuilder programTypesTextBuilder = UITextBlockGlobalBuilder.create();
                            for (int j = 0; j < i; j++) {
                                programTypesTextBuilder = programTypesTextBuilder.append(standAloneProgramTypes.get(j).getName()).append(", ");
                            }
                            programTypesTextBuilder = programTypesTextBuilder.append(standAloneProgramTypes.get(i).getName());
                            throw new SelectionException(UIText.textDE("Bitte w\u00e4hlen Sie einen Bauplan mit dem App-Typ '%1'!").param("%1", programTypesTextBuilder.toUITextBlock()).build());
                        }

                        break;
                    }
                }

                // Reached when none of the blueprint's deployment classes is allowed; the message
                // lists the field's deployment classes in display form.
                if (!matched) {
                    throw new SelectionException(UIText.textDE("Bitte w\u00e4hlen Sie einen Bauplan mit der Verwendungsklasse '%1'!")
                                                         .param("%1", Text.valueOf(CollectionUtil.buildListString(deploymentClasses,
                                                                                                                  ", ",
                                                                                                                  adc -> DisplayDataFormatContextManager.toDisplayString(adc.getName()))))
                                                         .build());
                }
            } else {
                throw new SelectionException(UIText.textDE("Bitte w\u00e4hlen Sie einen Bauplan mit der Verwendungsklasse '%1'!")
                                                     .param("%1", Text.valueOf(CollectionUtil.buildListString(deploymentClasses,
                                                                                                              ", ",
                                                                                                              adc -> DisplayDataFormatContextManager.toDisplayString(adc.getName()))))
                                                     .build());
            }
        };
    }

    /**
     * Reads the node's deployment classes from the user object keyed by AppDeploymentClass's class
     * name. It reports whether they share at least one element with deploymentCLasses. If that
     * object is not a List, for instance when it is absent, negativeDefaultValue is returned
     * instead.
     */
    private static boolean matchesDeploymentClass(TreeDataNode element, List<AppDeploymentClass> deploymentCLasses, boolean negativeDefaultValue) {
        Object deploymentClassObject = element.getUserObject(AppDeploymentClass.class.getName());
        if (deploymentClassObject instanceof List) {
            List list = (List) deploymentClassObject;
            return !Collections.disjoint(deploymentCLasses, list);
        } else {
            return negativeDefaultValue;
        }
    }

    @FunctionalInterface
    public interface BlueprintFilter {
        /**
         * Used by the constructors that take no filter argument; it accepts every node.
         */
        BlueprintFilter ACCEPT_ALL = treeDataNode -> true;

        boolean isAccepted(TreeDataNode node);
    }

    /**
     * Accepts nodes whose 'programType' user object is one of the given types, and the instanceof
     * check rejects null or non-ProgramType values. The list field is declared last but is
     * initialized before the constructor body runs, so the adds find it non-null.
     */
    public static class ProgramTypeBlueprintFilter implements BlueprintFilter {
        public ProgramTypeBlueprintFilter(ProgramType programType, ProgramType... programTypes) {
            this.programTypes.add(programType);
            Collections.addAll(this.programTypes, programTypes);
        }

        @Override
        public boolean isAccepted(TreeDataNode node) {
            Object program = node.getUserObject("programType");
            return program instanceof ProgramType && programTypes.contains(program);
        }

        private final List<ProgramType> programTypes = new ArrayList<>();
    }
}
