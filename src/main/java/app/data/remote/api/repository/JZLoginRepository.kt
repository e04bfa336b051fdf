package app.data.remote.api.repository

import app.repository.datasource.RemoteDataSource
import okhttp3.RequestBody

class JZLoginRepository(private val remoteDataSource: RemoteDataSource) {
    suspend fun sendSms(phoneNumber: RequestBody) = remoteDataSource.getSMS(phoneNumber)

    suspend fun login(map: Map<String, Any>) = remoteDataSource.login(HashMap<String?, Any?>(map))
}
