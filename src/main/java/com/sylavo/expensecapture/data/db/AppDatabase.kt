/*
 * Defines the app's Room database: its tables, one DAO accessor per table group, and the builder
 * callers use to open it. build chooses a file-backed database by default or an in-memory one when
 * name is null. It also installs a creation callback that seeds the default categories when the
 * schema is first created. seedDefaultCategories writes raw SQL on a SupportSQLiteDatabase rather
 * than going through a DAO, so its column names must stay in step with CategoryEntity.
 */
package com.sylavo.expensecapture.data.db

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.sqlite.db.SupportSQLiteDatabase
import com.sylavo.expensecapture.data.db.dao.BillDao
import com.sylavo.expensecapture.data.db.dao.BudgetDao
import com.sylavo.expensecapture.data.db.dao.CategoryDao
import com.sylavo.expensecapture.data.db.dao.ConsentDao
import com.sylavo.expensecapture.data.db.dao.CorrectionDao
import com.sylavo.expensecapture.data.db.dao.CrashLogDao
import com.sylavo.expensecapture.data.db.dao.ForecastMonthDao
import com.sylavo.expensecapture.data.db.dao.GoalDao
import com.sylavo.expensecapture.data.db.dao.HabitDao
import com.sylavo.expensecapture.data.db.dao.InvestmentDao
import com.sylavo.expensecapture.data.db.dao.MerchantRuleDao
import com.sylavo.expensecapture.data.db.dao.NoteDao
import com.sylavo.expensecapture.data.db.dao.NotificationDao
import com.sylavo.expensecapture.data.db.dao.ProjectDao
import com.sylavo.expensecapture.data.db.dao.SplitExpenseDao
import com.sylavo.expensecapture.data.db.dao.SplitParticipantDao
import com.sylavo.expensecapture.data.db.dao.SubscriptionDao
import com.sylavo.expensecapture.data.db.dao.TaskDao
import com.sylavo.expensecapture.data.db.dao.TransactionDao
import com.sylavo.expensecapture.data.db.dao.UnparsedMessageDao
import com.sylavo.expensecapture.data.db.entity.BillEntity
import com.sylavo.expensecapture.data.db.entity.BudgetEntity
import com.sylavo.expensecapture.data.db.entity.CategoryEntity
import com.sylavo.expensecapture.data.db.entity.ConsentEntity
import com.sylavo.expensecapture.data.db.entity.CorrectionEntity
import com.sylavo.expensecapture.data.db.entity.CrashLogEntity
import com.sylavo.expensecapture.data.db.entity.ForecastMonthEntity
import com.sylavo.expensecapture.data.db.entity.GoalEntity
import com.sylavo.expensecapture.data.db.entity.HabitCheckEntity
import com.sylavo.expensecapture.data.db.entity.HabitEntity
import com.sylavo.expensecapture.data.db.entity.InvestmentEntity
import com.sylavo.expensecapture.data.db.entity.MerchantRuleEntity
import com.sylavo.expensecapture.data.db.entity.NoteEntity
import com.sylavo.expensecapture.data.db.entity.NotificationEntity
import com.sylavo.expensecapture.data.db.entity.ProjectEntity
import com.sylavo.expensecapture.data.db.entity.SplitExpenseEntity
import com.sylavo.expensecapture.data.db.entity.SplitParticipantEntity
import com.sylavo.expensecapture.data.db.entity.SubscriptionEntity
import com.sylavo.expensecapture.data.db.entity.TaskEntity
import com.sylavo.expensecapture.data.db.entity.TransactionEntity
import com.sylavo.expensecapture.data.db.entity.UnparsedMessageEntity

/**
 * Version 1 with no migrations registered in build: changing any entity's columns needs a version
 * bump and a migration, or Room will not open an existing file. With exportSchema false, no schema
 * JSON is written to check changes against.
 */
@Database(
    entities = [
        TransactionEntity::class, CategoryEntity::class, MerchantRuleEntity::class, CorrectionEntity::class,
        UnparsedMessageEntity::class, ConsentEntity::class, CrashLogEntity::class, InvestmentEntity::class,
        SplitExpenseEntity::class, SplitParticipantEntity::class, NotificationEntity::class, BudgetEntity::class,
        BillEntity::class, SubscriptionEntity::class, ForecastMonthEntity::class, TaskEntity::class,
        HabitEntity::class, HabitCheckEntity::class, GoalEntity::class, ProjectEntity::class, NoteEntity::class,
    ],
    version = 1,
    exportSchema = false,
)
abstract class AppDatabase : RoomDatabase() {
    abstract fun transactionDao(): TransactionDao
    abstract fun categoryDao(): CategoryDao
    abstract fun merchantRuleDao(): MerchantRuleDao
    abstract fun correctionDao(): CorrectionDao
    abstract fun unparsedMessageDao(): UnparsedMessageDao
    abstract fun consentDao(): ConsentDao
    abstract fun crashLogDao(): CrashLogDao
    abstract fun investmentDao(): InvestmentDao
    abstract fun splitExpenseDao(): SplitExpenseDao
    abstract fun splitParticipantDao(): SplitParticipantDao
    abstract fun notificationDao(): NotificationDao
    abstract fun budgetDao(): BudgetDao
    abstract fun billDao(): BillDao
    abstract fun subscriptionDao(): SubscriptionDao
    abstract fun forecastMonthDao(): ForecastMonthDao
    abstract fun taskDao(): TaskDao
    abstract fun habitDao(): HabitDao
    abstract fun goalDao(): GoalDao
    abstract fun projectDao(): ProjectDao
    abstract fun noteDao(): NoteDao

    /**
     * Keywords are matched as substrings of the trimmed, lowercased merchant by
     * CategorizationEngine, and the first category in name order with a hit wins. For 'Swiggy
     * Instamart', 'swiggy' hits Food & Dining and 'mart' hits Groceries; Food & Dining sorts
     * first, so it is chosen.
     */
    companion object {
        /** Default categories (name to keywords), seeded when the database is created. */
        val DEFAULT_CATEGORIES = listOf(
            "Food & Dining" to "swiggy,zomato,restaurant,cafe,pizza,food,dominos,mcdonald,starbucks",
            "Groceries" to "bigbasket,blinkit,zepto,dmart,grocery,supermarket,mart",
            "Transport" to "uber,ola,rapido,metro,irctc,petrol,fuel,fastag",
            "Shopping" to "amazon,flipkart,myntra,ajio,meesho,store",
            "Bills & Utilities" to "electricity,airtel,jio,vodafone,broadband,recharge,gas,water",
            "Entertainment" to "netflix,hotstar,spotify,prime video,bookmyshow,cinema",
            "Health" to "pharmacy,apollo,hospital,clinic,medplus,1mg",
            "Rent" to "rent,landlord",
            "Income" to "salary,interest,dividend,refund",
            "Transfers" to "upi transfer,neft,imps",
        )

        /**
         * name defaults to data.db. Passing null gives an in-memory database, whose schema is
         * created fresh on each build, so the seeding callback runs for it too.
         */
        fun build(context: Context, name: String? = "data.db"): AppDatabase {
            val builder = if (name == null) Room.inMemoryDatabaseBuilder(context, AppDatabase::class.java)
            else Room.databaseBuilder(context, AppDatabase::class.java, name)
            // The callback fires only when Room creates the schema, not on every open, so a
            // database file is seeded once.
            return builder.addCallback(object : Callback() {
                override fun onCreate(db: SupportSQLiteDatabase) = seedDefaultCategories(db)
            }).build()
        }

        /** At creation, and again after all data is deleted. */
        fun seedDefaultCategories(db: SupportSQLiteDatabase) = DEFAULT_CATEGORIES.forEach { (category, keywords) ->
            db.execSQL("INSERT INTO categories (name, keywords, isDefault) VALUES (?, ?, 1)", arrayOf(category, keywords))
        }
    }
}
