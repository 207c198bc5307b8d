/*
 * Identifies cache entries by a single DefaultBlueprint: the key's identifier path holds only that
 * plan, and every key reports the same single static dimension. Equality and hashing follow the
 * plan, and two null plans count as equal. createClearing pairs that same dimension with one plan
 * to build a CacheClearing for it.
 */
package com.calnolio.sarah.database.apps;

import java.util.Collections;
import java.util.List;

import ln.imdb.caching.CacheClearing;
import ln.imdb.caching.CacheKey;
import ln.imdb.caching.CachePartDimension;
import ln.imdb.caching.CachePartIdentifier;

class BlueprintCacheKey implements CacheKey {

    /**
     * The anonymous subclass creates one distinct dimension instance, which all keys and
     * createClearing share.
     */
    private static final CachePartDimension<DefaultBlueprint> planDimension = new CachePartDimension<>() { };

    private static final List<CachePartDimension> planDimensions = Collections.singletonList(planDimension);

    private DefaultBlueprint plan;

    public BlueprintCacheKey(DefaultBlueprint plan) {
        this.plan = plan;
    }

    @Override
    public CacheKey cloneKey() {
        // The new key points at the same plan object; the plan itself is not duplicated.
        return new BlueprintCacheKey(plan);
    }

    @Override
    public void fillCachePartIdentifierPath(List<CachePartIdentifier> path) {
        path.add(plan);
    }

    public DefaultBlueprint getPlan() {
        return plan;
    }

    @Override
    public List<CachePartDimension> getCachePartDimensions() {
        return planDimensions;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        BlueprintCacheKey that = (BlueprintCacheKey) o;

        return plan != null ? plan.equals(that.plan) : that.plan == null;
    }

    @Override
    public int hashCode() {
        return plan != null ? plan.hashCode() : 0;
    }

    static CacheClearing createClearing(DefaultBlueprint plan) {
        return new CacheClearing(planDimension, Collections.singleton(plan));
    }
}
