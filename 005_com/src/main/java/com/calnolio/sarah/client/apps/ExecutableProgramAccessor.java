package com.calnolio.sarah.client.apps;

import com.calnolio.common.ide.RevisionContainer;
import com.calnolio.common.ide.io.IDECheckout;
import com.calnolio.common.ide.nodes.mainclasses.IDEMainClass;
import com.calnolio.identifiable.shared.datamodel.IdentifiableView;
import com.calnolio.lisa.ui.UIContext;
import com.calnolio.sarah.client.communication.framework.ServerAccessUIUtil;
import com.calnolio.sarah.client.communication.framework.servlet.ServletAccess;
import com.calnolio.sarah.shared.communication.framework.ServerAccessException;
import com.calnolio.sarah.shared.communication.servlet.imdb.AppsServlet;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Reads from the server what the programs (blueprints) can be built from: the executable sources (IDE projects),
 * their revisions and the start classes a revision offers. A refusal of the server is shown to the user, and the
 * read then yields nothing.
 */
public final class ExecutableProgramAccessor {

    private ExecutableProgramAccessor() {
        throw new IllegalStateException("snh: Not meant to be instantiated.");
    }

    /**
     * @return the executable sources of the database.
     */
    @NotNull
    public static List<IdentifiableView> readExecutableSources(@Nullable UIContext context) {
        try {
            return new ArrayList<>(ServletAccess.get(AppsServlet.class).readExecutableSources());
        } catch (ServerAccessException e) {
            ServerAccessUIUtil.showErrorMessage(context, e);
            return new ArrayList<>();
        }
    }

    /**
     * @return the revisions of the source, none without a source.
     */
    @NotNull
    public static List<RevisionContainer> getRevisionsContainers(@Nullable IdentifiableView source, @Nullable UIContext context) {
        if (source == null) {
            return new ArrayList<>();
        }
        try {
            return new ArrayList<>(ServletAccess.get(AppsServlet.class).readRevisionContainers(source.getObjectID()));
        } catch (ServerAccessException e) {
            ServerAccessUIUtil.showErrorMessage(context, e);
            return new ArrayList<>();
        }
    }

    /**
     * @return the newest revision of the source, {@code null} if it cannot be read.
     */
    @Nullable
    public static RevisionContainer getHeadRevision(@Nullable UIContext context, @NotNull IdentifiableView source) {
        try {
            return ServletAccess.get(AppsServlet.class).readHeadRevision(source.getObjectID());
        } catch (ServerAccessException e) {
            ServerAccessUIUtil.showErrorMessage(context, e);
            return null;
        }
    }

    /**
     * @return the start classes the revision of the source offers.
     */
    @NotNull
    public static List<IDEMainClass> getMainClasses(@Nullable IdentifiableView source, @Nullable RevisionContainer revision,
            @Nullable UIContext context) {
        if (source == null || revision == null) {
            return new ArrayList<>();
        }
        try {
            IDECheckout checkout = ServletAccess.get(AppsServlet.class).readCheckout(source.getObjectID(), revision.getRevisionID());
            return new ArrayList<>(checkout.getMainClasses());
        } catch (ServerAccessException e) {
            ServerAccessUIUtil.showErrorMessage(context, e);
            return new ArrayList<>();
        }
    }

    /**
     * @return the start classes the revision of the source offers.
     */
    @NotNull
    public static Iterator<IDEMainClass> retrieveIdeMainClassIterator(@Nullable IdentifiableView source, @Nullable RevisionContainer revision,
            @Nullable UIContext context) {
        return getMainClasses(source, revision, context).iterator();
    }

    /**
     * @return the start classes of the revision by the module they belong to, the modules in the order they first
     *         occur.
     */
    @NotNull
    public static Map<String, List<IDEMainClass>> getMainClassesGroupingByModule(@Nullable UIContext context, @NotNull IdentifiableView source,
            @Nullable RevisionContainer revision) {
        Map<String, List<IDEMainClass>> result = new LinkedHashMap<>();
        for (IDEMainClass mainClass : getMainClasses(source, revision, context)) {
            result.computeIfAbsent(mainClass.getModuleName(), module -> new ArrayList<>()).add(mainClass);
        }
        return result.isEmpty() ? Collections.emptyMap() : result;
    }
}
