/*
 * Declares remote lock handling of two kinds: object locks keyed by OID, transaction ID and a
 * shared flag, and file locks and upload rights keyed by OID and owner name. Object locks come in
 * matching create and delete calls for one OID or a set of OIDs, deleteAllLocks takes only a
 * transaction ID, and two read calls ask whether a given transaction, or any holder, has a lock on
 * an OID.
 */
package com.calnolio.sarah.shared.communication.servlet.imdb;

import com.calnolio.sarah.shared.communication.framework.ServerAccessException;
import com.calnolio.sarah.shared.communication.framework.annotation.Create;
import com.calnolio.sarah.shared.communication.framework.annotation.Delete;
import com.calnolio.sarah.shared.communication.framework.annotation.MethodKey;
import com.calnolio.sarah.shared.communication.framework.annotation.Read;
import com.calnolio.sarah.shared.communication.framework.annotation.Servlet;
import com.calnolio.sarah.shared.communication.framework.servlet.PackagedResponseServlet;

import java.util.Set;

import org.jetbrains.annotations.Nullable;

@Servlet(360)
public interface LockServlet extends PackagedResponseServlet {

    /**
     * deleteLockOnObject takes the same three parameters, so a caller releasing a lock passes the
     * values it used here.
     */
    @MethodKey(170)
    @Create
    void createLockOnObject(long oid, String transactionId, boolean shared) throws ServerAccessException;

    @MethodKey(171)
    @Delete
    void deleteLockOnObject(long oid, String transactionId, boolean shared) throws ServerAccessException;

    @MethodKey(172)
    @Create
    void createLocks(Set<Long> oids, String transactionId, boolean shared) throws ServerAccessException;

    @MethodKey(173)
    @Delete
    void deleteLocks(Set<Long> oids, String transactionId, boolean shared) throws ServerAccessException;

    @MethodKey(174)
    @Delete
    void deleteAllLocks(String transactionId) throws ServerAccessException;

    /**
     * Differs from readIsLockHeld by also naming the transaction.
     */
    @MethodKey(175)
    @Read
    boolean readIsHoldingLock(long oid, String transactionId) throws ServerAccessException;

    @MethodKey(2189)
    @Read
    boolean readIsLockHeld(long oid) throws ServerAccessException;

    @MethodKey(176)
    @Create
    void createLockOnFile(long oid) throws ServerAccessException;

    @MethodKey(177)
    @Delete
    void deleteLockOnFile(long oid) throws ServerAccessException;

    /**
     * May return null, so callers must handle a file without an owner name.
     */
    @MethodKey(178)
    @Read
    @Nullable
    String readFileLockOwnerName(long oid) throws ServerAccessException;

    @MethodKey(179)
    @Read
    boolean readHasRightToUploadFile(long oid, String owner) throws ServerAccessException;

    @MethodKey(180)
    @Create
    void createFileUpload(long oid, String ownerName) throws ServerAccessException;

    /**
     * Interface fields are implicitly public static final, so DELIMITER is a compile-time char
     * constant shared by every implementor and caller.
     */
    char DELIMITER = ';';

}
