/*
 * Exposes a flow of one document's model, taken from the application's document repository by the
 * document id in the fragment arguments when the ViewModel is built.
 */
package com.renvodor.playscore.viewmodel;

import android.app.Application;

import com.renvodor.playscore.PlayScoreApplication;

import app.model.document.DocumentModel;
import app.model.document.DocumentRepository;
import app.ui.tasks.OptionsFragmentArgs;

import kotlinx.coroutines.flow.Flow;

import androidx.lifecycle.AndroidViewModel;

import kotlin.jvm.internal.ClassReference;
import kotlin.jvm.internal.Reflection;

public final class OptionsFragmentViewModel extends AndroidViewModel {
    public static final String TAG = ((ClassReference) Reflection.getOrCreateKotlinClass(OptionsFragmentViewModel.class)).getSimpleName();

    public final String source;
    public final DocumentRepository repository;
    public final Flow<DocumentModel> items;

    public OptionsFragmentViewModel(Application app, OptionsFragmentArgs args) {
        super(app);

        this.source = args.documentId;
        PlayScoreApplication.Companion playScore = PlayScoreApplication.Companion;
        this.repository = PlayScoreApplication.fromApplication(app).getDocumentModelRepository();
        // The flow object is obtained once per ViewModel and reused by every collector; what it
        // emits is up to the repository.
        this.items = repository.observeDocument(source);
    }

    @Override
    public void onCleared() {
    }
}
