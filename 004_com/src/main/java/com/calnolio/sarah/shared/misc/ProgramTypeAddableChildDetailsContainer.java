/*
 * Holds two ordered lists, the program types and the accepted blueprints, each copied at
 * construction. Equality and hashing use both lists, so two containers are equal only when their
 * lists hold equal elements in the same order.
 */
package com.calnolio.sarah.shared.misc;

import com.calnolio.common.ide.nodes.mainclasses.ProgramType;
import com.calnolio.identifiable.shared.datamodel.IdentifiableView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;

/**
 * Which programs may be added under a tree: the allowed program types and the accepted
 * blueprints, both in order.
 */
public class ProgramTypeAddableChildDetailsContainer implements Serializable {

    private final List<ProgramType> programTypes;
    private final List<IdentifiableView> acceptedBlueprints;

    public ProgramTypeAddableChildDetailsContainer(@NotNull List<ProgramType> programTypes,
                                                   @NotNull List<IdentifiableView> acceptedBlueprints) {
        // Copies both lists so the container does not follow later changes to the caller's lists;
        // a null list throws a NullPointerException here.
        this.programTypes = new ArrayList<>(programTypes);
        this.acceptedBlueprints = new ArrayList<>(acceptedBlueprints);
    }

    @NotNull
    public List<ProgramType> getProgramTypes() {
        return programTypes;
    }

    @NotNull
    public List<IdentifiableView> getAcceptedBlueprints() {
        return acceptedBlueprints;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ProgramTypeAddableChildDetailsContainer that = (ProgramTypeAddableChildDetailsContainer) o;
        // List equality compares elements one by one in order, so the same types given in another
        // order make the containers unequal.
        return programTypes.equals(that.programTypes) && acceptedBlueprints.equals(that.acceptedBlueprints);
    }

    @Override
    public int hashCode() {
        return Objects.hash(programTypes, acceptedBlueprints);
    }
}
