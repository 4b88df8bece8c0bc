/*
 * Wraps the claim endpoints of ClaimApi in Observables that each emit one plain value rather than
 * a ResponseEnvelope. The nested mappers are stateless, each shared through its companion
 * instance, and each pulls a single field out of the envelope's data. A call passes its parameters
 * to the API, maps the response through one mapper and subscribes on the io scheduler, leaving the
 * observing thread to the caller. No state is kept between calls.
 */
package com.evneren.flash.data.repository

import com.cyvario.data_sdk.model.ResponseEnvelope
import com.evneren.flash.data.api.ClaimApi
import com.evneren.flash.model.claim.ChumaNumberStatus
import com.evneren.flash.model.claim.ClaimData
import com.evneren.flash.model.claim.ClaimForm
import com.evneren.flash.model.claim.ClaimListData
import com.evneren.flash.model.claim.ClaimRecord
import com.evneren.flash.model.claim.ClaimRecordInfo
import io.reactivex.Observable
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers

class ClaimRepo(
    val claimApi: ClaimApi
) {

    /**
     * Reduces a record-info envelope to its applyWorkStatus integer, which getWorkClaimStatus
     * emits.
     */
    class ApplyWorkStatusMapper : Function<ResponseEnvelope<ClaimRecordInfo>, Int> {
        companion object {
            val instance = ApplyWorkStatusMapper()
        }

        override fun apply(t: ResponseEnvelope<ClaimRecordInfo>): Int {
            return t.data.applyWorkStatus
        }
    }

    /**
     * Reduces a ChumaNumberStatus envelope to its isCorrect flag.
     */
    class CorrectnessMapper : Function<ResponseEnvelope<ChumaNumberStatus>, Boolean> {
        companion object {
            val instance = CorrectnessMapper()
        }

        override fun apply(t: ResponseEnvelope<ChumaNumberStatus>): Boolean {
            return t.data.isCorrect
        }
    }

    class ClaimRecordMapper : Function<ResponseEnvelope<ClaimRecordInfo>, ClaimRecord> {
        companion object {
            val instance = ClaimRecordMapper()
        }

        override fun apply(t: ResponseEnvelope<ClaimRecordInfo>): ClaimRecord {
            return t.data.info
        }
    }

    /**
     * Same extraction as ClaimRecordMapper, though its declared output type is the nullable
     * ClaimRecord.
     */
    class ClaimRecordInfoMapper : Function<ResponseEnvelope<ClaimRecordInfo>, ClaimRecord?> {
        companion object {
            val instance = ClaimRecordInfoMapper()
        }

        override fun apply(t: ResponseEnvelope<ClaimRecordInfo>): ClaimRecord {
            return t.data.info
        }
    }

    class ClaimListMapper : Function<ResponseEnvelope<ClaimListData>, List<ClaimData>> {
        companion object {
            val instance = ClaimListMapper()
        }

        override fun apply(t: ResponseEnvelope<ClaimListData>): List<ClaimData> {
            return t.data.list
        }
    }

    /**
     * Ignores the envelope entirely, so each response that is emitted becomes true whatever its
     * data holds.
     */
    class FormSuccessMapper : Function<ResponseEnvelope<*>, Boolean> {
        companion object {
            val instance = FormSuccessMapper()
        }

        override fun apply(t: ResponseEnvelope<*>): Boolean {
            return true
        }
    }

    fun applyWork(form: ClaimForm): Observable<Boolean> {
        return claimApi.applyWork(form)
            .map(FormSuccessMapper.instance)
            .subscribeOn(Schedulers.io())
    }

    /**
     * objType travels as its decimal string, so 3 is sent as "3" under obj_type next to obj_id.
     */
    fun getWorkClaimStatus(objId: String, objType: Int): Observable<Int> {
        return claimApi.getObjApplyInfo(mapOf("obj_id" to objId, "obj_type" to objType.toString())).map(ApplyWorkStatusMapper.instance)
            .subscribeOn(Schedulers.io())
    }

    fun loadApplyLog(id: String): Observable<ClaimRecord> {
        return claimApi.getApplyLogInfo(mapOf("log_id" to id)).map(ClaimRecordMapper.instance)
            .subscribeOn(Schedulers.io())
    }

    companion object {

        /**
         * Static, taking the repo explicitly; the page is sent as a string and the page size is
         * fixed at "20".
         */
        @JvmStatic
        fun loadApplyWorkLogs(repo: ClaimRepo, page: Int): Observable<List<ClaimData>> {
            return repo.claimApi.getApplyWorkLogList(mapOf("page" to page.toString(), "pagesize" to "20"))
                .map(ClaimListMapper.instance).subscribeOn(Schedulers.io())
        }

    }

}
