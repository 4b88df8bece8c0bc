package com.evneren.flash.ui.read

internal class DeleteConfirmAction(private val handler: DeleteClickHandler) : () -> Unit {

    override fun invoke() {
        handler.fragment.readRecViewModel.let { viewModel ->
            viewModel.feedData?.let { feed ->
                viewModel.loadingLive.value = true
                // Does nothing without feedData; loadingLive goes true first and the request's
                // disposable is kept on the view model.
                viewModel.loadDisposable = viewModel.creationRepo.deleteCreation(feed.id, feed.type)
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .doOnError(DeleteErrorConsumer(viewModel))
                    .subscribe(ToggleResultConsumer(viewModel))
            }
        }
    }
}
