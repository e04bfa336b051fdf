package com.ly.account.efficient.bean

class GXQuerySecurityBean(var privacyPassword: String? = null)

class GXSetPasswordBean(var privacyPassword: String? = null)

class GXCancelPasswordBean(var privacyPassword: String? = null)

class GXFeedbackBean(var content: String? = null)

class GXAgreementEntry(var configKey: String? = null, var configValue: String? = null)

class GXWxAuthBindMobileRequest(var uuid: String? = null, var phoneNumber: String? = null, var code: String? = null)

class GXBillLabelBean(var billName: String, var billIcon: Int)

class LabelBean(var labelContent: String? = null)

class GXClockBean(var time: String? = null)

class TodayHistory(var year: Int = 0, var title: String? = null)

class TodayHistoryBean(var msg: String? = null, var result: MutableList<TodayHistory>? = null)

class DateBean

class GXAllLocalBillCommitBean

class GXBillTimeBean

class GXBudgetBean

class GXChangeNameBean

class GXCreateBudgetBean

class GXMobileOneClickAuthRequest

class GXSearchBillBean

class GXSettingSecureBean
