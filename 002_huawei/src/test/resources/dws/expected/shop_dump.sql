-- MySQL dump 10.13  Distrib 8.0.32, for Linux (x86_64)
--
-- Host: localhost    Database: shop
/*!40101 SET @OLD_CHARACTER_SET_CLIENT=@@CHARACTER_SET_CLIENT */;
/*!40101 SET NAMES utf8mb4 */;
--
-- Table structure for table `orders`
--

DROP TABLE IF EXISTS `orders`;
CREATE TABLE "shop"."orders"
(
    "id" INTEGER NOT NULL,
    "customer_id" BIGINT NOT NULL DEFAULT '0',
    "price" DECIMAL(10,2) DEFAULT NULL,
    "rate" FLOAT DEFAULT NULL,
    "state" VARCHAR(8) NOT NULL DEFAULT 'new',
    "tags" VARCHAR(4) DEFAULT NULL,
    "note" VARCHAR(200) DEFAULT 'it''s',
    "body" TEXT,
    "img" BLOB,
    "attrs" JSON,
    "day" DATE DEFAULT NULL,
    "created" TIMESTAMP WITHOUT TIME ZONE DEFAULT CURRENT_TIMESTAMP,
    "updated" TIMESTAMP WITH TIME ZONE NOT NULL DEFAULT CURRENT_TIMESTAMP,
    PRIMARY KEY ("id"),
    UNIQUE ("note")
)
    WITH ( ORIENTATION = ROW, COMPRESSION = NO )
    NOCOMPRESS
    TABLESPACE ts1
    DISTRIBUTE BY HASH ("id");
CREATE INDEX IDX_orders_customer_id_day ON "shop"."orders" ("customer_id", "day");

LOCK TABLES `orders` WRITE;
INSERT INTO "orders"  VALUES (1,2,9.50,NULL,'new',NULL,'a',NULL,NULL,NULL,'2024-01-02',NULL,NOW());
INSERT INTO "orders"  VALUES (2,3,DEFAULT,1.5,'paid','a','x',NULL,NULL,NULL,NULL,NULL,NOW());
UNLOCK TABLES;
