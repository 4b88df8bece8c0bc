/*
 * Wraps CreationApi calls and unwraps their ResponseEnvelope responses into plain lists.
 * fetchTemplateList asks for one page of templates for a tab, and getCreationTemplateList asks for
 * the tab list with no parameters.
 */
package com.evneren.flash.data.repository

import com.cyvario.data_sdk.model.ResponseEnvelope
import com.evneren.flash.data.api.CreationApi
import com.evneren.flash.model.ListData
import com.evneren.flash.model.creation.CreationTemplateTab
import io.reactivex.Observable
import io.reactivex.functions.Function

class CreationTemplateRepository(val api: CreationApi) {

    fun fetchTemplateList(tabId: Int, page: Int): Observable<List<CreationDetail>> {
        // All parameters are sent as strings, with a fixed page size of 20; page is passed through
        // unchanged.
        return api.getVoiceTemplateList(mapOf("tab_id" to tabId.toString(), "page" to page.toString(), "pagesize" to "20"))
            .map(CreationListFallbackMapper)
    }

    fun getCreationTemplateList(): Observable<List<CreationTemplateTab>> {
        return api.getTemplateTabList(emptyMap())
            .map { it.data.list }
    }

    /**
     * All three mapper objects return data.list unchanged; fetchTemplateList uses the private one.
     */
    object CreationListMapper : Function<ResponseEnvelope<ListData<CreationDetail>>, List<CreationDetail>> {
        override fun apply(t: ResponseEnvelope<ListData<CreationDetail>>): List<CreationDetail> {
            return t.data.list
        }
    }

    private object CreationListFallbackMapper : Function<ResponseEnvelope<ListData<CreationDetail>>, List<CreationDetail>> {
        override fun apply(t: ResponseEnvelope<ListData<CreationDetail>>): List<CreationDetail> {
            return t.data.list
        }

    }

    object CreationListCopyMapper : Function<ResponseEnvelope<ListData<CreationDetail>>, List<CreationDetail>> {
        override fun apply(t: ResponseEnvelope<ListData<CreationDetail>>): List<CreationDetail> {
            return t.data.list
        }

    }

}
