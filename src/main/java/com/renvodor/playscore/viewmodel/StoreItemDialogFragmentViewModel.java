/*
 * Supplies the data for a dialog that shows one store product. A value class bundles the texts and
 * button action the dialog displays. The ViewModel takes the feature repository from the
 * application and turns a product's billing details and subscription state into a flow of those
 * bundles. Building that flow is handed to collectSubscriptionInfo, which receives this ViewModel,
 * the flow collector and the caller's arguments.
 */
package com.renvodor.playscore.viewmodel;

import android.app.Activity;
import android.app.Application;

import com.renvodor.playscore.PlayScoreApplication;

import app.model.document.FeatureRepository;
import app.export.StoreItemDialogFragmentArgs;
import app.pages.SubscriptionInfoFlowContinuationKt;

import com.android.billingclient.api.SkuDetails;

import java.util.Map;

import kotlinx.coroutines.flow.Flow;
import kotlinx.coroutines.flow.FlowKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.ClassReference;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Reflection;

import androidx.lifecycle.AndroidViewModel;

/**
 * ViewModel for the store item dialog fragment
 */
public final class StoreItemDialogFragmentViewModel extends AndroidViewModel {
    private static final String TAG = ((ClassReference) Reflection.getOrCreateKotlinClass(StoreItemDialogFragmentViewModel.class)).getSimpleName();

    /**
     * Immutable value holder. Its constructor throws, naming the parameter, if any field is null,
     * so equals, hashCode and toString never need null handling.
     */
    public static final class ItemInfo {
        public final String title;
        public final CharSequence description;
        public final String renewalPeriod;
        public final String price;
        public final String buttonDescription;
        public final String buttonText;
        public final Function0<Unit> buttonAction;

        public ItemInfo(String title,
                        CharSequence description,
                        String renewalPeriod,
                        String price,
                        String buttonDescription,
                        String buttonText,
                        Function0<Unit> buttonAction) {
            Intrinsics.checkNotNullParameter(title, "title");
            Intrinsics.checkNotNullParameter(description, "description");
            Intrinsics.checkNotNullParameter(renewalPeriod, "renewalPeriod");
            Intrinsics.checkNotNullParameter(price, "price");
            Intrinsics.checkNotNullParameter(buttonDescription, "buttonDescription");
            Intrinsics.checkNotNullParameter(buttonText, "buttonText");
            Intrinsics.checkNotNullParameter(buttonAction, "buttonAction");
            this.title = title;
            this.description = description;
            this.renewalPeriod = renewalPeriod;
            this.price = price;
            this.buttonDescription = buttonDescription;
            this.buttonText = buttonText;
            this.buttonAction = buttonAction;
        }

        @Override
        public boolean equals(Object other) {
            if (this == other) {
                return true;
            }
            if (!(other instanceof ItemInfo)) {
                return false;
            }

            ItemInfo that = (ItemInfo) other;
            if (!Intrinsics.areEqual(this.title, that.title)) {
                return false;
            }
            // Description uses the CharSequence's own equals, so the same text held in different
            // CharSequence types, such as a String and a styled span, may compare unequal.
            if (!Intrinsics.areEqual(this.description, that.description)) {
                return false;
            }
            if (!Intrinsics.areEqual(this.renewalPeriod, that.renewalPeriod)) {
                return false;
            }
            if (!Intrinsics.areEqual(this.price, that.price)) {
                return false;
            }
            if (!Intrinsics.areEqual(this.buttonDescription, that.buttonDescription)) {
                return false;
            }
            if (!Intrinsics.areEqual(this.buttonText, that.buttonText)) {
                return false;
            }
            // The action is compared with its own equals, which for a lambda is normally identity.
            // Infos built with separate action objects are therefore unequal even when every text
            // matches.
            if (!Intrinsics.areEqual(this.buttonAction, that.buttonAction)) {
                return false;
            }
            return true;
        }

        @Override
        public int hashCode() {
            // Folds the seven field hashes with multiplier 31 in the same order equals checks
            // them. It uses exactly the fields equals compares, so equal infos get equal hashes.
            int result = 0;
            result = 31 * result + this.title.hashCode();
            result = 31 * result + this.description.hashCode();
            result = 31 * result + this.renewalPeriod.hashCode();
            result = 31 * result + this.price.hashCode();
            result = 31 * result + this.buttonDescription.hashCode();
            result = 31 * result + this.buttonText.hashCode();
            result = 31 * result + this.buttonAction.hashCode();
            return result;
        }

        @Override
        public String toString() {
            // Produces the form Info(title=..., description=..., ..., buttonAction=...), with the
            // action printed through its own toString.
            var builder = new StringBuilder("Info(");
            builder.append("title=");
            builder.append(title);
            builder.append(", ");
            builder.append("description=");
            builder.append((Object) description);
            builder.append(", ");
            builder.append("renewalPeriod=");
            builder.append(renewalPeriod);
            builder.append(", ");
            builder.append("price=");
            builder.append(price);
            builder.append(", ");
            builder.append("buttonDescription=");
            builder.append(buttonDescription);
            builder.append(", ");
            builder.append("buttonText=");
            builder.append(buttonText);
            builder.append(", ");
            builder.append("buttonAction=");
            builder.append(buttonAction);
            builder.append(')');
            return builder.toString();
        }
    }

    public final Application application;
    public final FeatureRepository featureRepository;

    public StoreItemDialogFragmentViewModel(Application app, StoreItemDialogFragmentArgs args) {
        super(app);

        application = app;
        PlayScoreApplication.Companion playScore = PlayScoreApplication.Companion;
        this.featureRepository = PlayScoreApplication.fromApplication(app).getFeatureModelRepository();
    }

    /** The texts and button action for one sku, renewed on every subscription state. */
    public final Flow<ItemInfo> storeItem(Map<String, SkuDetails> skuDetailsMap, String productId, FeatureRepository.Subscription subscription, Activity activity) {
        // Nothing runs until a collector starts, and each collection calls collectSubscriptionInfo
        // anew with the same map, product id, subscription and activity. The lambda keeps the
        // activity referenced for as long as the flow object is reachable.
        return FlowKt.flow((collector, continuation) -> SubscriptionInfoFlowContinuationKt.collectSubscriptionInfo(this, collector, skuDetailsMap, productId, subscription, activity, continuation));
    }
}
